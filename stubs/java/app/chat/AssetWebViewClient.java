// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Drops and destroys an asset-fetching web view once its page has loaded. */
public class AssetWebViewClient extends WebViewClient {
    private final HtmlAssetLoader loader;
    private final WebView webView;

    public AssetWebViewClient(HtmlAssetLoader loader, WebView webView) {
        this.loader = loader;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        loader.owner.webViews.remove(webView);
        webView.destroy();
    }
}
