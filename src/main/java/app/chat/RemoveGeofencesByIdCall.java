package app.chat;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.internal.zze;
import com.google.android.gms.location.internal.zzj;

import java.util.List;

/**
 * Call that removes the geofences whose ids are listed in requestList.
 */
public class RemoveGeofencesByIdCall extends zze.if_
{
	final List requestList;
	final zze owner;

    public RemoveGeofencesByIdCall(zze paramOwner, GoogleApiClient paramGoogleApiClient, List paramList)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        requestList = paramList;
    }
  
    //-> doRemoveGeofencesById(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client)  throws RemoteException
    {
        // Assumes the client is a zzj; any other type throws ClassCastException.
        doRemoveGeofencesById((zzj)client);
    }

    protected void doRemoveGeofencesById(zzj paramClient)
            throws RemoteException
    {
        // No setResult here. Completion depends on the callback built from this call.
        GeofenceCallback localRequestIdCallback = new GeofenceCallback(this);
        paramClient.zza(this.requestList, localRequestIdCallback);
    }
  
}
