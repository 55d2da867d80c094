package app.chat;

import android.app.PendingIntent;
import android.util.Log;

import com.google.android.gms.location.LocationStatusCodes;
import com.google.android.gms.location.zze;

class GeofenceIntentCallback implements zze.zzb
{
		final RemoveGeofencesByIntentCall owner;

		GeofenceIntentCallback(RemoveGeofencesByIntentCall paramRemoveGeofencesByIntentCall)
		{
				owner = paramRemoveGeofencesByIntentCall;
		}

		@Override
		public void zza(int paramInt, PendingIntent paramPendingIntent)
		{
			// The result comes from the status code alone; the intent argument is not read.
			owner.setResult(LocationStatusCodes.zzgB(paramInt));
		}

		@Override
		public void zzb(int paramInt, String[] paramArrayOfString)
		{
			// Removal by intent expects only zza. This path logs and sets no result.
			Log.wtf("GeofencingImpl", "Request ID callback shouldn't have been called");
		}
}
