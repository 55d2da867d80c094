// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.ads.internal.request;

/** An ad server response: error code (-2 is OK), base URL and HTML. */
public class AdResponseParcel {
    public int errorCode;
    public String zzzG;
    public String zzCI;
    public boolean zzCR;
}
