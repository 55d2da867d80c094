package app.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.google.android.gms.iid.MessengerCompat;

/**
 * Runs on the given looper and passes each message, with the MessengerCompat taken from it, to the
 * service's static ˊ method.
 */
public class ServiceHandler extends Handler {
    final InstanceIDListenerService service;

    public ServiceHandler(InstanceIDListenerService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        InstanceIDListenerService.ˊ(this.service, message, MessengerCompat.ˊ(message));
    }
}
