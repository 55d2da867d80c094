// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.common.data;

/** A row reference into a DataHolder. */
public abstract class zzc {
    protected final DataHolder mDataHolder;
    protected final int mDataRow;

    public zzc(DataHolder dataHolder, int row) {
        mDataHolder = dataHolder;
        mDataRow = row;
    }
}
