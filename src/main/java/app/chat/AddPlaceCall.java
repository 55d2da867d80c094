/*
 * Sends an AddPlaceRequest through a places client. The inherited zza hook receives the connected
 * Api.Client, casts it to zzd and hands it to executeAddPlace, which passes the stored request
 * together with a new zzm built from this call and the client's context.
 */
package app.chat;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AddPlaceRequest;
import com.google.android.gms.location.places.internal.zzc;
import com.google.android.gms.location.places.internal.zzd;
import com.google.android.gms.location.places.zzm;

public class AddPlaceCall extends zzm.zzc {
    final zzc service;
    final AddPlaceRequest request;

    public AddPlaceCall(zzc service, Api.ClientKey apiKey, GoogleApiClient client, AddPlaceRequest request) {
        super(apiKey, client);
        this.service = service;
        this.request = request;
    }

    @Override
    protected void zza(Api.Client client) throws RemoteException {
        // The cast throws ClassCastException if the supplied client is not a zzd.
        executeAddPlace((zzd) client);
    }

    protected void executeAddPlace(zzd placesService) throws RemoteException {
        placesService.zza(new zzm(this, placesService.getContext()), this.request);
    }
}
