/*
 * Runs a place query limited by a PlaceFilter. The inherited zza hook casts the client to zzj, and
 * executeFilter passes a zzm built from this call and the client's context, together with the
 * stored filter.
 */
package app.chat;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.PlaceFilter;
import com.google.android.gms.location.places.internal.zzi;
import com.google.android.gms.location.places.internal.zzj;
import com.google.android.gms.location.places.zzm;

public class PlaceFilterCall extends zzm.zzd {
    final zzi service;
    final PlaceFilter filter;

    public PlaceFilterCall(zzi service, Api.ClientKey apiKey, GoogleApiClient client, PlaceFilter filter) {
        super(apiKey, client);
        this.service = service;
        this.filter = filter;
    }

    @Override
    protected void zza(Api.Client client) throws RemoteException {
        // Throws ClassCastException when the client is not a zzj.
        executeFilter((zzj) client);
    }

    protected void executeFilter(zzj placesService) throws RemoteException {
        placesService.zza(new zzm(this, placesService.getContext()), this.filter);
    }
}
