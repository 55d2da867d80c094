// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.webkit.WebView;

/** The web view an ad is shown in, with the ad client that watches it. */
public class AdWebView {
    private final WebView webView;
    private AdWebViewClient client;

    public AdWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebViewClient(AdWebViewClient client) {
        this.client = client;
        webView.setWebViewClient(client);
    }

    public AdWebViewClient getWebViewClient() {
        return client;
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
