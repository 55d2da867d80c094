package app.chat;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.internal.zzd;
import com.google.android.gms.location.internal.zzj;

/**
 * Call that removes updates delivered to intent when zza runs with a client.
 */
public class RemoveIntentUpdatesCall extends zzd.if_
{
	final zzd owner;
    final PendingIntent intent;

    public RemoveIntentUpdatesCall(zzd paramOwner, GoogleApiClient paramGoogleApiClient, PendingIntent paramPendingIntent)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        intent = paramPendingIntent;
    }

    //-> doRemoveIntentUpdates(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client) throws RemoteException
    {
        // Assumes the client is a zzj; any other type throws ClassCastException.
        doRemoveIntentUpdates((zzj)client);
    }

    protected void doRemoveIntentUpdates(zzj paramClient)
            throws RemoteException
    {
        paramClient.zzd(intent);
        // Set only after zzd returns normally. A RemoteException leaves no result and propagates.
        setResult(Status.zzXP);
    }
}
