/*
 * Click handler that calls the static LauncherActivity.proceedFrom with the activity it was built
 * with.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.LauncherActivity;

public class LauncherOpenClickListener implements View.OnClickListener
{
    final LauncherActivity activity;
    
    public LauncherOpenClickListener(final LauncherActivity launcherActivity) {
        super();
        activity = launcherActivity;
    }
    
    public void onClick(final View v) {
        LauncherActivity.proceedFrom(activity);
    }
}
