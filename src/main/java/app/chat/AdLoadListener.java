package app.chat;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Ad listener that ignores all ad events.
 */
public class AdLoadListener extends AdListener {
	
	private Context context;

	public AdLoadListener(Context context){
		this.context=context;
	}

	@Override
	public void onAdLoaded() {
		// Code to be executed when an ad finishes loading.
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// Every error code reaches the default branch and returns, so load failures are ignored.
		// Cases added above default run instead.
		switch(errorCode){
		default:
			return;
		}
	}

	@Override
	public void onAdOpened() {
		// Code to be executed when an ad opens an overlay that
		// covers the screen.
	}

	@Override
	public void onAdClosed() {
		// Code to be executed when when the user is about to return
		// to the app after tapping on an ad.
	}

	@Override
	public void onAdLeftApplication() {
		// Code to be executed when the user has left the app.
	}
}
