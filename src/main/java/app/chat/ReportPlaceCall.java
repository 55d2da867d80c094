/*
 * Submits a PlaceReport. The inherited zza hook casts the connected client to zzj, and
 * executeReport passes a new zzm wrapping this call, built without the client's context, together
 * with the stored report.
 */
package app.chat;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.PlaceReport;
import com.google.android.gms.location.places.internal.zzi;
import com.google.android.gms.location.places.internal.zzj;
import com.google.android.gms.location.places.zzm;

public class ReportPlaceCall extends zzm.zzf {
    final zzi service;
    final PlaceReport report;

    public ReportPlaceCall(zzi service, Api.ClientKey apiKey, GoogleApiClient client, PlaceReport report) {
        super(apiKey, client);
        this.service = service;
        this.report = report;
    }

    @Override
    protected void zza(Api.Client client) throws RemoteException {
        // Throws ClassCastException when the client is not a zzj.
        executeReport((zzj) client);
    }

    protected void executeReport(zzj placesService) throws RemoteException {
        placesService.zza(new zzm(this), this.report);
    }
}
