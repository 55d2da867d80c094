// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import com.google.android.gms.ads.internal.request.AdResponseParcel;

import java.util.Collection;
import java.util.HashSet;

/** Loads an ad response; its manager keeps the loads in progress. */
public class AdLoader {
    final Object lock = new Object();
    AdResponseParcel result;
    final Manager manager;

    AdLoader(Manager manager) {
        this.manager = manager;
    }

    /** Told when an ad page has loaded. */
    public interface LoadListener {
        void onLoadComplete(AdWebView adWebView, boolean success);
    }

    /** The loads in progress. */
    public static class Manager {
        private final Collection<AdLoader> tasks = new HashSet<AdLoader>();

        public Collection<AdLoader> getTasks() {
            return tasks;
        }
    }
}
