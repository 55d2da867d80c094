package app.chat;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.internal.zze;
import com.google.android.gms.location.internal.zzj;

 /**
  * Call that removes the geofences tied to intent. Its result comes through
  * GeofenceIntentCallback.
  */
 public class RemoveGeofencesByIntentCall extends zze.if_
{
	final zze owner;
    final PendingIntent intent;

    public RemoveGeofencesByIntentCall(zze paramOwner, GoogleApiClient paramGoogleApiClient, PendingIntent paramPendingIntent)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        intent = paramPendingIntent;
    }

    //-> doRemoveGeofencesByIntent(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client) throws RemoteException
    {
        // Assumes the client is a zzj; any other type throws ClassCastException.
        doRemoveGeofencesByIntent((zzj)client);
    }

    protected void doRemoveGeofencesByIntent(zzj paramClient)
            throws RemoteException
    {
        // No setResult here. The callback's zza sets this call's result when the client reports a
        // status code.
        GeofenceIntentCallback localRequestIdCallback = new GeofenceIntentCallback(this);
        paramClient.zza(this.intent, localRequestIdCallback);
    }
}
