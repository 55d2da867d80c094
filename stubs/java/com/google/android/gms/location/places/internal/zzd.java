// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.location.places.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.places.AddPlaceRequest;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.zzm;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/** The places client. This stand-in has no places service behind it: every call does nothing. */
public class zzd implements Api.Client {
    private final Context context;

    public zzd(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void zza(zzm callback, AddPlaceRequest request) throws RemoteException {
    }

    public void zza(zzm callback, List<String> placeIds) throws RemoteException {
    }

    public void zza(zzm callback, String query, LatLngBounds bounds, AutocompleteFilter filter) throws RemoteException {
    }
}
