// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.nearby.sharing.internal;

import android.os.IBinder;

/** Holds the values it was built with. */
public class TrustedDevicesRequest {
    public final int ˊ;
    public final String ˋ;
    public final byte[] ˎ;
    private final IBinder callback;

    public TrustedDevicesRequest(int versionCode, String deviceId, byte[] token, IBinder callback) {
        this.ˊ = versionCode;
        this.ˋ = deviceId;
        this.ˎ = token;
        this.callback = callback;
    }

    public IBinder ˊ() {
        return callback;
    }
}
