package app.chat;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Screen tracking and the last known location. Tracking (an analytics service, which can't be
 * had) only remembers the screen, whose context getLastLocation then asks the LocationManager.
 */
public final class ActivityTracker {

  private static Context context;

  private ActivityTracker() {
  }

  public static void track(Activity activity) {
    context = activity.getApplicationContext();
  }

  public static void setContext(Activity activity) {
    track(activity);
  }

  /**
   * Whether this machine's location setting is on (any provider but the always-on passive one
   * enabled). When it is, one fresh fix is asked for, and a LocationCallback hears it; other
   * callbacks only wait for the last fix.
   */
  public static boolean requestLocation(Activity activity, final Object callback) {
    track(activity);
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    List<String> providers = manager.getProviders(true);
    providers.remove(LocationManager.PASSIVE_PROVIDER);
    if (providers.isEmpty())
      return false;
    try {
      manager.requestSingleUpdate(providers.get(0), new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
          if (callback instanceof LocationCallback)
            ((LocationCallback) callback).onLocationAvailable(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
      }, Looper.getMainLooper());
    } catch (SecurityException e) {
    }
    return true;
  }

  /** The newest last-known fix of any provider, or null (no fix or no permission). */
  public static Location getLastLocation() {
    Context c = context;
    if (c == null)
      return null;
    LocationManager manager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
    Location best = null;
    try {
      for (String provider : manager.getProviders(true)) {
        Location l = manager.getLastKnownLocation(provider);
        if (l != null && (best == null || l.getTime() > best.getTime()))
          best = l;
      }
    } catch (SecurityException e) {
      return null;
    }
    return best;
  }
}
