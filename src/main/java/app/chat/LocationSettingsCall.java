/*
 * Checks location settings through a zzj client. The inherited zza hook casts the connected client
 * to zzj and calls its zza with the stored request, this call object and the tag. Failures reach
 * createFailedResult, which wraps the Status in a LocationSettingsResult so that callers get the
 * same result type either way.
 */
package app.chat;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.internal.zzj;
import com.google.android.gms.location.internal.zzo;

public class LocationSettingsCall extends LocationServices.zza {
    final zzo service;
    final LocationSettingsRequest request;
    final String tag;

    public LocationSettingsCall(zzo service, GoogleApiClient client, LocationSettingsRequest request, String str) {
        super(client);
        this.service = service;
        this.request = request;
        this.tag = str;
    }

    @Override
    public Result createFailedResult(Status status) {
        // Delegates so that the failure path and createResult build the same
        // LocationSettingsResult.
        return createResult(status);
    }

    @Override
    protected void zza(Api.Client client) throws RemoteException {
        // Throws ClassCastException when the client is not a zzj.
        checkSettings((zzj) client);
    }

    public LocationSettingsResult createResult(Status status) {
        return new LocationSettingsResult(status);
    }

    protected void checkSettings(zzj locationService) throws RemoteException {
        locationService.zza(this.request, this, this.tag);
    }
}
