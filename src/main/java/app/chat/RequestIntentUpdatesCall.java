package app.chat;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.internal.zzd;
import com.google.android.gms.location.internal.zzj;

/**
 * Call that registers updates under request delivered to intent, with no listener or looper.
 */
public class RequestIntentUpdatesCall extends zzd.if_
{
	final zzd owner;
    final PendingIntent intent;
    final LocationRequest request;

    public RequestIntentUpdatesCall(zzd paramOwner, GoogleApiClient paramGoogleApiClient, LocationRequest paramLocationRequest, PendingIntent paramPendingIntent)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        request = paramLocationRequest;
        intent = paramPendingIntent;
    }

    //-> doRequestIntentUpdates(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client)
            throws RemoteException {
        // Assumes the client is a zzj; any other type throws ClassCastException.
        doRequestIntentUpdates((zzj)client);
    }

    protected void doRequestIntentUpdates(zzj paramClient)
            throws RemoteException
    {
        // The argument order is request first, then intent.
        paramClient.zzb(request, intent);
        // Set only after zzb returns. A RemoteException leaves no result and propagates.
        setResult(Status.zzXP);
    }
}
