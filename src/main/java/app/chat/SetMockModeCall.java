package app.chat;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.internal.zzd;
import com.google.android.gms.location.internal.zzj;

/**
 * Call that passes the enabled flag to the client's mock-mode switch when zza runs.
 */
public class SetMockModeCall extends zzd.if_
{
	final zzd owner;
    final boolean enabled;

    public SetMockModeCall(zzd paramOwner, GoogleApiClient paramGoogleApiClient, boolean paramBoolean)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        enabled = paramBoolean;
    }

    //-> doSetMockMode(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client) throws RemoteException
    {
        // Assumes the client is a zzj; other types throw ClassCastException.
        doSetMockMode((zzj)client);
    }

    protected void doSetMockMode(zzj paramClient) throws RemoteException
    {
        paramClient.zzac(this.enabled);
        // Set only after zzac returns. A RemoteException leaves no result and propagates.
        setResult(Status.zzXP);
    }
}
