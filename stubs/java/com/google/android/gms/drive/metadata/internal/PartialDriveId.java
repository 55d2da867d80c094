// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.drive.metadata.internal;

/** Holds the values it was built with. */
public class PartialDriveId {
    public final int ˊ;
    public final String ˋ;
    public final long ˎ;
    public final int ˏ;

    public PartialDriveId(int versionCode, String resourceId, long localId, int resourceType) {
        this.ˊ = versionCode;
        this.ˋ = resourceId;
        this.ˎ = localId;
        this.ˏ = resourceType;
    }
}
