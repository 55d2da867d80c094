// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.drive.internal;

/** Holds the values it was built with. */
public class OnSyncMoreResponse {
    public final int ˊ;
    public final boolean ˋ;

    public OnSyncMoreResponse(int versionCode, boolean moreEntriesMayExist) {
        this.ˊ = versionCode;
        this.ˋ = moreEntriesMayExist;
    }
}
