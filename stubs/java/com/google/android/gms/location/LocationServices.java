// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.location;

import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.api.AbstractPendingResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

public class LocationServices {
    /** A location call run against a connected client. */
    public static abstract class zza<R extends Result> extends AbstractPendingResult<R> {
        protected zza(GoogleApiClient client) {
            super(Looper.getMainLooper());
        }

        protected abstract void zza(Api.Client client) throws RemoteException;
    }
}
