/*
 * Runnable that loads the ad response's HTML into the renderer's WebView while holding the
 * renderer's lock. It binds the view client and starts the renderer first. It returns without
 * loading unless errorCode is -2.
 */
package app.chat;

import com.google.android.gms.ads.internal.util.client.zzb;
import com.google.android.gms.ads.internal.zzo;

class HtmlLoadTask implements Runnable {
	
	final AdRenderer owner;
	
	HtmlLoadTask(AdRenderer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		synchronized (owner.lock) {
			if (owner.adResponse.errorCode != -2) {
				return;
			}
			
			owner.webView.getWebViewClient().bind(owner);
			owner.onStart();
			zzb.zzaB("Loading HTML in WebView.");
			owner.webView.loadDataWithBaseURL(zzo.zzbv().resolveUrl(owner.adResponse.zzzG), owner.adResponse.zzCI, "text/html", "UTF-8", (String)null);
		}
	}
}
