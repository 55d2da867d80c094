/*
 * Opens a web page from the launcher screen. On API level 16 and up it sends an ACTION_VIEW intent
 * for a fixed URL to whichever app handles it. Below API level 16 it opens WebViewActivity inside
 * the app.
 */
package app.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.welvebex.welvebex.activities.LauncherActivity;
import com.welvebex.welvebex.activities.WebViewActivity;

public class LauncherWebLinkClickListener implements View.OnClickListener
{
    final LauncherActivity activity;
    
    public LauncherWebLinkClickListener(final LauncherActivity launcherActivity) {
        super();
        activity = launcherActivity;
    }
    
    public void onClick(final View v) {
        if (Build.VERSION.SDK_INT >= 16) {
            // Any exception thrown while starting the view intent, such as no app being able to
            // handle it, is caught and ignored, so the tap then does nothing.
            try {
                final Intent i = new Intent("android.intent.action.VIEW", Uri.parse("http://www.chat-app.example/s"));
                activity.startActivity(i);
            }
            catch (Exception ex) {}
        }
        else {
            final Intent i2 = new Intent(activity, WebViewActivity.class);
            activity.startActivity(i2);
        }
    }
}
