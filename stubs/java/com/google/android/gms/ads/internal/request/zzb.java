// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.ads.internal.request;

/** An ad request task that can be stopped. */
public interface zzb {
    void onStop();
}
