// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.location.places.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.places.PlaceFilter;
import com.google.android.gms.location.places.PlaceReport;
import com.google.android.gms.location.places.zzm;

/** The place detection client. This stand-in has no service behind it: every call does nothing. */
public class zzj implements Api.Client {
    private final Context context;

    public zzj(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void zza(zzm callback, PlaceFilter filter) throws RemoteException {
    }

    public void zza(zzm callback, PlaceReport report) throws RemoteException {
    }
}
