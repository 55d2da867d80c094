// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

/** Ads logging. */
public final class zzb {
    private static final String TAG = "Ads";

    public static void zzaB(String message) {
        Log.i(TAG, message);
    }

    public static void zzay(String message) {
        Log.d(TAG, message);
    }

    public static boolean zzL(int level) {
        return Log.isLoggable(TAG, level);
    }
}
