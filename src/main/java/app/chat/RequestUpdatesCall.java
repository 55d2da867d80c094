package app.chat;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.internal.zzd;
import com.google.android.gms.location.internal.zzj;

/**
 * Call that registers listener for updates under request when zza runs with a client.
 */
public class RequestUpdatesCall extends zzd.if_
{
	final zzd owner;
    final LocationListener listener;
    final LocationRequest request;

    public RequestUpdatesCall(zzd paramOwner, GoogleApiClient paramGoogleApiClient, LocationRequest paramLocationRequest, LocationListener paramLocationListener)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        request = paramLocationRequest;
        listener = paramLocationListener;
    }

    //-> doRequestUpdates(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client)
            throws RemoteException
    {
        // Assumes the client is a zzj; any other type throws ClassCastException.
        doRequestUpdates((zzj)client);
    }

    protected void doRequestUpdates(zzj paramClient) throws RemoteException
    {
        // The looper argument is null here, unlike RequestLooperUpdatesCall, which passes its own.
        paramClient.zza(request, listener, null);
        // Set only after the client call returns. A RemoteException leaves no result and
        // propagates.
        setResult(Status.zzXP);
    }
}
