// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.location.internal;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.List;

/** The location client. This stand-in has no location service behind it: every call does nothing. */
public class zzj implements Api.Client {
    public void zza(LocationRequest request, LocationListener listener, Looper looper) throws RemoteException {
    }

    public void zza(LocationRequestInternal request, LocationCallback callback, Looper looper) throws RemoteException {
    }

    public void zzb(LocationRequest request, PendingIntent intent) throws RemoteException {
    }

    public void zza(LocationListener listener) throws RemoteException {
    }

    public void zza(LocationCallback callback) throws RemoteException {
    }

    public void zza(PendingIntent intent) throws RemoteException {
    }

    public void zzd(PendingIntent intent) throws RemoteException {
    }

    public void zzac(boolean mockMode) throws RemoteException {
    }

    public void zzb(Location mockLocation) throws RemoteException {
    }

    public void zza(GeofencingRequest request, PendingIntent intent,
            com.google.android.gms.location.zze.zza callback) throws RemoteException {
    }

    public void zza(List<String> geofenceRequestIds, com.google.android.gms.location.zze.zzb callback)
            throws RemoteException {
    }

    public void zza(PendingIntent intent, com.google.android.gms.location.zze.zzb callback) throws RemoteException {
    }

    public void zza(LocationSettingsRequest request, LocationServices.zza<LocationSettingsResult> result, String tag)
            throws RemoteException {
    }
}
