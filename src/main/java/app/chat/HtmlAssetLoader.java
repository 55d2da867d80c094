/*
 * A Runnable creates a WebView through its owner and attaches a client wrapping this loader and
 * that view. It records the view in the owner's webViews list, then loads the HTML string against
 * the base URL.
 */
package app.chat;

import android.webkit.WebView;

import com.google.android.gms.ads.internal.util.client.zzb;

class HtmlAssetLoader implements Runnable {
	final AssetFetcher owner;
	final String baseUrl;
	final String htmlData;

	HtmlAssetLoader(AssetFetcher owner, String baseUrl, String htmlData) {
		this.owner = owner;
		this.baseUrl = baseUrl;
		this.htmlData = htmlData;
	}

	@Override
	public void run() {
		WebView destroyAfterLoadWebView = this.owner.createWebView();
		destroyAfterLoadWebView
				.setWebViewClient(new AssetWebViewClient(this,
						destroyAfterLoadWebView));
		this.owner.webViews.add(destroyAfterLoadWebView);
		destroyAfterLoadWebView.loadDataWithBaseURL(this.baseUrl, this.htmlData,
				"text/html", "UTF-8", null);
		// loadDataWithBaseURL returns without waiting for the page, so this message is logged once
		// loading has started.
		zzb.zzay("Fetching assets finished.");
	}
}
