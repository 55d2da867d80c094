// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.maps.model.internal;

import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

/** A remote tile provider. */
public interface zzl {
    Tile getTile(int x, int y, int zoom) throws RemoteException;

    abstract class zza implements zzl {
    }
}
