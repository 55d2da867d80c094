package app.chat;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.internal.zzd;
import com.google.android.gms.location.internal.zzj;

/**
 * Call that removes updates registered for callback when zza runs with a client.
 */
public class RemoveCallbackUpdatesCall extends zzd.if_
{
	final zzd owner;
    final LocationCallback callback;

    public RemoveCallbackUpdatesCall(zzd paramOwner, GoogleApiClient paramGoogleApiClient, LocationCallback paramLocationCallback)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        callback = paramLocationCallback;
    }

    //-> doRemoveCallbackUpdates(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client)
            throws RemoteException
    {
        // Assumes the client is a zzj; any other type throws ClassCastException.
        doRemoveCallbackUpdates((zzj)client);
    }

    protected void doRemoveCallbackUpdates(zzj paramClient)
            throws RemoteException
    {
        paramClient.zza(callback);
        // Set only after the client call returns normally. A RemoteException leaves no result and
        // propagates to the caller.
        setResult(Status.zzXP);
    }
}
