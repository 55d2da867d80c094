// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Watches an ad page load: when it finishes, the refresh task checks whether an ad shows. */
public class AdWebViewClient extends WebViewClient {
    private final AdRefreshTask task;
    private final AdWebView adWebView;
    private final boolean customClose;
    private AdRenderer renderer;

    public AdWebViewClient(AdRefreshTask task, AdWebView adWebView, boolean customClose) {
        this.task = task;
        this.adWebView = adWebView;
        this.customClose = customClose;
    }

    /** Ties this client to the renderer whose HTML it loads. */
    public void bind(AdRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (task != null) {
            task.scheduleCheck();
        }
    }
}
