/*
 * Requests place autocomplete results. The inherited zza hook casts the connected client to zzd,
 * and executeAutocomplete passes a new zzm wrapping this call, followed by the stored query,
 * bounds and filter in that order.
 */
package app.chat;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.internal.zzc;
import com.google.android.gms.location.places.internal.zzd;
import com.google.android.gms.location.places.zzm;
import com.google.android.gms.maps.model.LatLngBounds;

public class AutocompleteCall extends zzm.zza {
    final LatLngBounds bounds;
    final AutocompleteFilter filter;
    final String query;
    final zzc service;

    public AutocompleteCall(zzc service, Api.ClientKey apiKey, GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        super(apiKey, client);
        this.service = service;
        this.query = query;
        this.bounds = bounds;
        this.filter = filter;
    }

    @Override
    protected void zza(Api.Client client) throws RemoteException {
        // Throws ClassCastException when the client is not a zzd.
        executeAutocomplete((zzd) client);
    }

    protected void executeAutocomplete(zzd placesService) throws RemoteException {
        // Unlike AddPlaceCall, zzm is built here without the client's context.
        placesService.zza(new zzm(this), this.query, this.bounds, this.filter);
    }
}
