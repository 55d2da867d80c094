/*
 * IntCallback for LauncherActivity.AccountCheckTask. Both onResult and onComplete are empty, so
 * nothing passed to them has any effect.
 */
package app.chat;

import com.welvebex.welvebex.activities.LauncherActivity;

public class LauncherCallback implements IntCallback
{
    final LauncherActivity.AccountCheckTask owner;
    
    public LauncherCallback(final LauncherActivity.AccountCheckTask task) {
        super();
        owner = task;
    }
    
    public void onResult(final int result) {
    }
    
    public void onComplete() {
    }
}
