// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import com.google.android.gms.ads.internal.request.AdResponseParcel;

/** Renders an ad response as HTML in its web view. */
public class AdRenderer {
    final Object lock = new Object();
    AdResponseParcel adResponse;
    AdWebView webView;

    protected void onStart() {
    }
}
