/*
 * Dispatches location events on the Looper given to the constructor. message.what 0 carries a
 * LocationResult and 1 carries a LocationAvailability, and each is cast from message.obj and
 * passed to the stored LocationCallback.
 */
package app.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.internal.zzi;

public class LocationCallbackHandler extends Handler {
    final zzi.if_ listener;
    final LocationCallback callback;

    public LocationCallbackHandler(zzi.if_ listener, Looper looper, LocationCallback callback) {
        super(looper);
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // The cast throws ClassCastException if a what-0 message carries anything other
                // than a LocationResult.
                this.callback.onLocationResult((LocationResult) message.obj);
                return;
            case 1:
                this.callback.onLocationAvailability((LocationAvailability) message.obj);
                return;
            // Any other what value is ignored.
            default:
                return;
        }
    }
}
