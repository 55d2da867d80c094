/*
 * Broadcast receiver tied to a MainActivity; on each broadcast it reads ConnectivityManager's
 * no-connectivity flag from the intent, defaulting to false, inside a block that discards any
 * exception.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welvebex.welvebex.activities.MainActivity;

public class ConnectivityReceiver extends BroadcastReceiver {
    final MainActivity activity;

    public ConnectivityReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);
        } catch (Exception e) {

        }

    }
}
