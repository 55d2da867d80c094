package app.chat;

import com.google.android.gms.ads.internal.request.zzb;

/**
 * Calls onStop on the callback from whichever thread runs this.
 */
public class StopRunnable implements Runnable {
    final zzb callback;

    public StopRunnable(zzb callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.onStop();
    }
}
