// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.nearby.sharing;

import android.net.Uri;

/** Holds the values it was built with. */
public class AppContentReceivedResult {
    private final int versionCode;
    private final Uri appDataUri;
    private final int statusCode;

    public AppContentReceivedResult(int versionCode, Uri appDataUri, int statusCode) {
        this.versionCode = versionCode;
        this.appDataUri = appDataUri;
        this.statusCode = statusCode;
    }

    public int ˊ() {
        return versionCode;
    }

    public Uri ˋ() {
        return appDataUri;
    }

    public int ˎ() {
        return statusCode;
    }
}
