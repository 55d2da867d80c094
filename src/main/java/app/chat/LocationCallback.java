package app.chat;

import android.location.Location;

/** Hears the fix ActivityTracker.requestLocation asked for. */
public interface LocationCallback {
	void onLocationAvailable(Location location);
}
