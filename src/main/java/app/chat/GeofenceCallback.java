/*
 * Receives geofence-removal replies for a RemoveGeofencesByIdCall. Only the id-based reply zzb
 * completes that call; the PendingIntent variant only logs.
 */
package app.chat;

import android.app.PendingIntent;
import android.util.Log;

import com.google.android.gms.location.LocationStatusCodes;
import com.google.android.gms.location.zze;

class GeofenceCallback implements zze.zzb {
    final RemoveGeofencesByIdCall pendingResult;

    GeofenceCallback(RemoveGeofencesByIdCall pendingResult) {
        this.pendingResult = pendingResult;
    }

    @Override
    public void zza(int statusCode, PendingIntent pendingIntent) {
        Log.wtf("GeofencingImpl", "PendingIntent callback shouldn't have been called");
    }

    @Override
    public void zzb(int statusCode, String[] ids) {
        // The ids array is ignored, and the status code is turned into the call's result through
        // LocationStatusCodes.zzgB.
        pendingResult.setResult(LocationStatusCodes.zzgB(statusCode));
    }
}
