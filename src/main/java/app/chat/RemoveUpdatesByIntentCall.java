package app.chat;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.internal.zza;
import com.google.android.gms.location.internal.zzj;

/**
 * Call that, when zza runs with a client, removes location updates registered for pendingIntent.
 */
public class RemoveUpdatesByIntentCall extends zza.if_
{
    final PendingIntent pendingIntent;
	final zza owner;

    public RemoveUpdatesByIntentCall(zza paramOwner, GoogleApiClient paramGoogleApiClient, PendingIntent paramPendingIntent)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        pendingIntent = paramPendingIntent;
    }

    //-> doRemoveUpdates(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client)
            throws RemoteException
    {
        // Assumes the client is a zzj. Any other type throws ClassCastException.
        doRemoveUpdates((zzj)client);
    }

    protected void doRemoveUpdates(zzj paramClient)
            throws RemoteException
    {
        paramClient.zza(pendingIntent);
        // Reached only if the client call returns normally. A RemoteException skips setResult and
        // propagates.
        setResult(Status.zzXP);
    }
}
