/*
 * WebView client that keeps link navigation inside the same WebView and drives the activity's
 * progress indicator. The indicator is shown as resources load and hidden when the page finishes.
 */
package app.chat;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvebex.welvebex.activities.WebViewActivity;

public class WebViewPageClient extends WebViewClient {
    final WebViewActivity activity;
    public WebViewPageClient(WebViewActivity a) { activity = a; }
		@Override
	 public boolean shouldOverrideUrlLoading(WebView webview, String url) {
	  // Loading the URL in this view and returning true keeps navigation here instead of handing
	  // the link to another app.
	  webview.loadUrl(url);
	  return true; 
	 }
		@Override
		public void onLoadResource(WebView view, String url) {
			// onLoadResource fires for each resource, so the indicator is shown again for every
			// load on the page.
			WebViewActivity.getProgressIndicator(activity).setVisibility(View.VISIBLE);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			if(WebViewActivity.getProgressIndicator(activity).getVisibility() == View.VISIBLE) {
				WebViewActivity.getProgressIndicator(activity).setVisibility(View.GONE);
			}
		}
	}
