package app.chat;

import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.internal.zzd;
import com.google.android.gms.location.internal.zzj;

/**
 * Call that registers listener for updates under request and passes the given looper through to
 * the client.
 */
public class RequestLooperUpdatesCall extends zzd.if_
{
	final zzd owner;
    final Looper looper;
    final LocationListener listener;
    final LocationRequest request;

    public RequestLooperUpdatesCall(zzd paramOwner, GoogleApiClient paramGoogleApiClient, LocationRequest paramLocationRequest, LocationListener paramLocationListener, Looper paramLooper)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        request = paramLocationRequest;
        listener = paramLocationListener;
        looper = paramLooper;
    }

    //-> doRequestUpdates(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client)
            throws RemoteException
    {
        // Assumes the client is a zzj; any other type throws ClassCastException.
        doRequestUpdates((zzj)client);
    }

    protected void doRequestUpdates(zzj paramClient)
            throws RemoteException
    {
        // Unlike RequestUpdatesCall, the looper from the constructor is passed here, and it may be
        // null if the caller gave null.
        paramClient.zza(request, listener, looper);
        // Set only after the client call returns. A RemoteException leaves no result and
        // propagates.
        setResult(Status.zzXP);
    }
}
