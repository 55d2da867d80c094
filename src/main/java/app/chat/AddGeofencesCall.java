package app.chat;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.internal.zze;
import com.google.android.gms.location.internal.zzj;

/**
 * Call that adds the geofences in request, delivered to intent. Its result comes through a status
 * callback.
 */
public class AddGeofencesCall extends zze.if_
{
	final zze owner;
    final PendingIntent intent;
    final GeofencingRequest request;

    public AddGeofencesCall(zze paramOwner, GoogleApiClient paramGoogleApiClient, GeofencingRequest paramGeofencingRequest, PendingIntent paramPendingIntent)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        request = paramGeofencingRequest;
        intent = paramPendingIntent;
    }

    //-> doAddGeofences(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client) throws RemoteException
    {
        // Assumes the client is a zzj; any other type throws ClassCastException.
        doAddGeofences((zzj)client);
    }

    protected void doAddGeofences(zzj paramClient)
            throws RemoteException
    {
        // No setResult here. GeofenceStatusCallback sets this call's result when the client
        // reports a status code.
        GeofenceStatusCallback localStatusCallback = new GeofenceStatusCallback(this);
        paramClient.zza(this.request, this.intent, localStatusCallback);
    }
}
