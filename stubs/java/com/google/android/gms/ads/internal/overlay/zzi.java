// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.ads.internal.overlay;

import android.media.MediaPlayer;

/** A video overlay and the listener of its player events. */
public class zzi {
    private zza listener;

    public static zza ˊ(zzi overlay) {
        return overlay.listener;
    }

    /** Player events of an overlay. */
    public interface zza {
        void zzeF();

        void onPrepared(MediaPlayer player);
    }
}
