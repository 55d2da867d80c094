/*
 * Implements ShowHideCallback with both onShow and onHide doing nothing. The App it holds is never
 * read in this class.
 */
package app.chat;

import com.welvebex.welvebex.App;

/**
 * Callback that ignores both events.
 */
public class NoOpSenderListener implements ShowHideCallback  {
	final App app;

	public NoOpSenderListener(App app) {
		this.app = app;
	}

	@Override
	public void onShow() {
	}
	
	
	@Override
	public void onHide() {
	}

}
