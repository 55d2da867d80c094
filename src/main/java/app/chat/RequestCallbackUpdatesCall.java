package app.chat;

import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.internal.LocationRequestInternal;
import com.google.android.gms.location.internal.zzd;
import com.google.android.gms.location.internal.zzj;

/**
 * Call that registers a LocationCallback, rather than a LocationListener, for updates under
 * request, with the given looper.
 */
public class RequestCallbackUpdatesCall extends zzd.if_
{
	final zzd owner;
    final Looper looper;
	final LocationCallback callback;
    final LocationRequest request;

    public RequestCallbackUpdatesCall(zzd paramOwner, GoogleApiClient paramGoogleApiClient, LocationRequest paramLocationRequest, LocationCallback paramLocationCallback, Looper paramLooper)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        request = paramLocationRequest;
        callback = paramLocationCallback;
        looper = paramLooper;
    }

    //-> doRequestUpdates(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client)
            throws RemoteException {
        // Assumes the client is a zzj; any other type throws ClassCastException.
        doRequestUpdates((zzj)client);
    }

    //先通过LocationRequestInternal.zzb()包装request
    protected void doRequestUpdates(zzj paramClient) throws RemoteException
    {
        // The callback and looper are passed as given. Only the request is wrapped before the
        // call.
        paramClient.zza(LocationRequestInternal.zzb(request), callback, looper);
        // Set only after the client call returns. A RemoteException leaves no result and
        // propagates to the caller.
        setResult(Status.zzXP);
    }
}
