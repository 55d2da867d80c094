/*
 * Wraps a PreviewSurface in a FrameLayout, which getView returns, and renders each frame given to
 * updateLayout. With RenderConfig.Contain the surface starts at 0x0 and is resized to
 * RenderConfig.computeRect whenever the layout or frame size changes. That resize is applied on
 * the main thread through runOnMainThread, which blocks until it has run.
 */
package app.chat;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * Hosts the render surface inside a frame layout.
 */
public class PreviewContainer {

	public PreviewContainer(Context context, RenderConfig renderConfig) {
		this.renderConfig = renderConfig;
		this.surface = new PreviewSurface(context.getApplicationContext(), this.renderConfig);

		this.layout = new FrameLayout(context.getApplicationContext());

		FrameLayout.LayoutParams surfaceLayout =
				  (renderConfig == RenderConfig.Contain) ?
							 new FrameLayout.LayoutParams(0, 0) : // Hide by default, correct in layout update
							 new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		this.layout.addView(this.surface, surfaceLayout);
	}

	/**
	 * These hold the last sizes applied in Contain mode; because they start at 0, the first
	 * positive measurement always counts as a change.
	 */
	int lastWidth = 0;
	int lastHeight = 0;
	int lastFrameWidth = 0;
	int lastFrameHeight = 0;

	PreviewSurface surface;
	private LogListener callback;
	private FrameLayout layout;

	public void release() {
	}

	private RenderConfig renderConfig;

	public void setCallback(LogListener callback) {
		this.callback = callback;
	}

	/**
	 * With Contain, fits the surface to the frame inside the layout before rendering the frame.
	 */
	public void updateLayout(RawVideoFrame frame) {
		if (this.renderConfig == RenderConfig.Contain) {
			int width = this.layout.getWidth();
			int height = this.layout.getHeight();
			int frameWidth = frame.getWidth();
			int frameHeight = frame.getHeight();

			// A layout not yet measured reports 0, so nothing is applied and a later frame tries
			// again. With a 1080x1920 layout and 640x480 frames, only a change in one of those
			// four numbers calls computeRect again.
			if (width > 0 &&
					  height > 0 && frameWidth > 0 && frameHeight > 0 &&
					  (width != this.lastWidth || height != this.lastHeight ||
								 frameWidth != this.lastFrameWidth ||
								 frameHeight != this.lastFrameHeight)) {
				this.lastWidth = width;
				this.lastHeight = height;
				this.lastFrameWidth = frameWidth;
				this.lastFrameHeight = frameHeight;

				Rect rect = RenderConfig.computeRect(this.renderConfig, width, height, frameWidth, frameHeight);

				final FrameLayout.LayoutParams surfaceLayout = (FrameLayout.LayoutParams) this.surface.getLayoutParams();

				surfaceLayout.width = rect.width();
				surfaceLayout.height = rect.height();

				surfaceLayout.leftMargin = rect.left;
				surfaceLayout.topMargin = rect.top;

				try {
					runOnMainThread(true, new LayoutUpdater(this, surfaceLayout));
				}
				catch (Exception ex) {
					this.callback
							  .onErrorMessageLogged(String
											 .format(Locale.getDefault(),
													"Could not update OpenGL layout parameters.",
													ex.getMessage()));
				}

			}
		}

		this.surface.render(frame);
	}

	public Object getView() {
		return this.layout;
	}

	interface ExceptionRunnable extends Runnable {
		Exception getException();
	}

	public static void runOnMainThread(boolean invoke, Runnable runnable) {
		try {
			final Object objectLock = new Object();

			ExceptionRunnable exceptionRunnable = new ExecutionTask(runnable, invoke, objectLock);

			Looper mainLooper = Looper.getMainLooper();

			// On the main thread the task runs inline, since waiting would block the thread that
			// must run it. invoke is forced true so that a captured exception is rethrown even
			// when the caller passed false.
			if (mainLooper.getThread() == Thread.currentThread()) {// Called from the main thread, so just execute
				exceptionRunnable.run();
				// Ran inline, so check for a captured exception
				invoke = true;
			}
			else {
				// Otherwise, schedule execution on main
				synchronized (objectLock) {
					// The post happens while holding the lock, so the task's notify cannot run
					// until wait releases it, and the wakeup is not lost.
					new Handler(mainLooper).post(exceptionRunnable);
					if (invoke == true) {
						try {
							objectLock.wait();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// With invoke false off the main thread, the method returns right after posting, and
			// an exception from the task is not seen here.
			if (invoke == true) {// Bubble exceptions caught inside the runnable
				Exception exceptionContainer = exceptionRunnable.getException();
				if (exceptionContainer != null) {
					throw exceptionContainer;
				}
			}
		}
		catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Casting to the type parameter lets a checked Throwable escape without being declared or
	 * wrapped; the cast is erased, so the same object is thrown.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

}
