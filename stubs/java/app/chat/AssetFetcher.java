// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.content.Context;
import android.webkit.WebView;

import java.util.Collection;
import java.util.HashSet;

/** Loads an ad's HTML in throwaway web views so its assets get fetched. */
public class AssetFetcher {
    private final Context context;
    final Collection<WebView> webViews = new HashSet<WebView>();

    public AssetFetcher(Context context) {
        this.context = context;
    }

    WebView createWebView() {
        return new WebView(context);
    }
}
