// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.drive.realtime.internal;

/** Holds the values it was built with. */
public class BeginCompoundOperationRequest {
    public final int ˊ;
    public final boolean ˋ;
    public final String ˎ;
    public final boolean ˏ;

    public BeginCompoundOperationRequest(int versionCode, boolean isCreation, String name, boolean isUndoable) {
        this.ˊ = versionCode;
        this.ˋ = isCreation;
        this.ˎ = name;
        this.ˏ = isUndoable;
    }
}
