/*
 * Runnable that applies stored layout params to the container's surface; updateLayout runs it on
 * the main thread, where Android view changes must be made.
 */
package app.chat;

import android.widget.FrameLayout;

class LayoutUpdater implements Runnable {

	final PreviewContainer container;
	final FrameLayout.LayoutParams params;

	LayoutUpdater(PreviewContainer container, FrameLayout.LayoutParams params) {
		this.container = container;
		this.params = params;
	}

	@Override
	public void run() {
		this.container.surface.setLayoutParams(this.params);
	}
}
