// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.ads.internal;

/** Ad utilities: here only base URL resolution, which keeps a URL as given. */
public class zzo {
    private static final zzo INSTANCE = new zzo();

    public static zzo zzbv() {
        return INSTANCE;
    }

    public String resolveUrl(String url) {
        return url;
    }

    public String ˊ(String url) {
        return resolveUrl(url);
    }
}
