/*
 * Looks up places by an array of ids through a zzd client. The inherited zza hook casts the
 * client, and executeWithIds turns the stored array into a List before passing it with a
 * context-bearing zzm.
 */
package app.chat;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.internal.zzc;
import com.google.android.gms.location.places.internal.zzd;
import com.google.android.gms.location.places.zzm;

import java.util.Arrays;
import java.util.List;

public class PlaceIdsCall extends zzm.zzc {
    final zzc service;
    final String[] ids;

    public PlaceIdsCall(zzc service, Api.ClientKey apiKey, GoogleApiClient client, String[] ids) {
        super(apiKey, client);
        this.service = service;
        this.ids = ids;
    }

    @Override
    protected void zza(Api.Client client) throws RemoteException {
        executeWithIds((zzd) client);
    }

    protected void executeWithIds(zzd placesService) throws RemoteException {
        // Arrays.asList returns a fixed-size list backed by ids, so changes to the array after
        // construction show through the list.
        List placeIdList = Arrays.asList(this.ids);
        placesService.zza(new zzm(this, placesService.getContext()), placeIdList);
    }
}
