/*
 * Binds MainActivity to a service over Messenger. On connect it wraps the binder in a Messenger,
 * marks the service bound and sends message code 2 with the activity's own messenger as replyTo,
 * so the service has a channel to answer on. On disconnect it clears both fields.
 */
package app.chat;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welvebex.welvebex.activities.MainActivity;

public class MessengerServiceConnection implements ServiceConnection {
    final MainActivity activity;

    public MessengerServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.serviceMessenger = new Messenger(service);
        this.activity.serviceBound = true;
        Message msg = Message.obtain(null, 2);
        msg.replyTo = this.activity.messenger;
        try {
            // A RemoteException here is discarded; serviceBound stays true until
            // onServiceDisconnected runs.
            this.activity.serviceMessenger.send(msg);
        } catch (final RemoteException e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.activity.serviceMessenger = null;
        this.activity.serviceBound = false;
    }
}
