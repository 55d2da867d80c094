package app.chat;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.internal.zzd;
import com.google.android.gms.location.internal.zzj;

/**
 * Call that removes updates registered for listener when zza runs with a client.
 */
public class RemoveListenerUpdatesCall extends zzd.if_
{
	final zzd owner;
    final LocationListener listener;

    public RemoveListenerUpdatesCall(zzd paramOwner, GoogleApiClient paramGoogleApiClient, LocationListener paramLocationListener)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        listener = paramLocationListener;
    }

    //-> doRemoveUpdates(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client)
            throws RemoteException
    {
        // Assumes the client is a zzj; any other type throws ClassCastException.
        doRemoveUpdates((zzj)client);
    }

    protected void doRemoveUpdates(zzj paramClient)
            throws RemoteException
    {
        paramClient.zza(listener);
        // Set only after the client call returns normally. A RemoteException leaves no result and
        // propagates.
        setResult(Status.zzXP);
    }
}
