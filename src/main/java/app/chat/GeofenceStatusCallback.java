package app.chat;

import com.google.android.gms.location.LocationStatusCodes;
import com.google.android.gms.location.zze;

class GeofenceStatusCallback implements zze.zza
{
	final AddGeofencesCall owner;
  
  GeofenceStatusCallback(AddGeofencesCall paramAddGeofencesCall)
  {
		owner = paramAddGeofencesCall;
  }
  
  @Override
  public void zza(int paramInt, String[] paramArrayOfString)
  {
	  // Only the status code shapes the result; the string array is not read.
	  owner.setResult(LocationStatusCodes.zzgB(paramInt));
  }
}
