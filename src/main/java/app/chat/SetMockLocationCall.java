package app.chat;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.internal.zzd;
import com.google.android.gms.location.internal.zzj;

/**
 * Call that hands location to the client as a mock location when zza runs.
 */
public class SetMockLocationCall extends zzd.if_
{
	final zzd owner;
    final Location location;

    public SetMockLocationCall(zzd paramOwner, GoogleApiClient paramGoogleApiClient, Location paramLocation)
    {
        super(paramGoogleApiClient);
		owner = paramOwner;
        location = paramLocation;
    }

    //-> doSetMockLocation(com.google.android.gms.location.internal.zzj)
    @Override
    protected void zza(Api.Client client)  throws RemoteException
    {
        // Assumes the client is a zzj; any other type throws ClassCastException.
        doSetMockLocation((zzj)client);
    }

    protected void doSetMockLocation(zzj paramClient) throws RemoteException
    {
        paramClient.zzb(location);
        // Set only after zzb returns normally. A RemoteException leaves no result and propagates
        // to the caller.
        setResult(Status.zzXP);
    }
}
