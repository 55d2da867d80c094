// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.nearby.bootstrap.request;

import android.os.IBinder;

/** Holds the values it was built with. */
public class ContinueConnectRequest {
    public final int ˊ;
    private final String token;
    private final IBinder callback;

    public ContinueConnectRequest(int versionCode, String token, IBinder callback) {
        this.ˊ = versionCode;
        this.token = token;
        this.callback = callback;
    }

    public String ˊ() {
        return token;
    }

    public IBinder ˋ() {
        return callback;
    }
}
