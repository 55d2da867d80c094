// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.location.internal;

import android.os.DeadObjectException;
import android.os.IInterface;

/** A client bound to the location service; in this stand-in it is never connected. */
public class zzb {
    private IInterface service;

    /** Checks that the client is connected. */
    public static void ˊ(zzb client) {
        if (client.service == null) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }

    public IInterface zznM() throws DeadObjectException {
        if (service == null) {
            throw new DeadObjectException();
        }
        return service;
    }
}
