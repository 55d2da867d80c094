/*
 * Background thread that takes the newest frame array from the camera controller, wraps it as a
 * one-plane RawVideoFrame and passes it to the controller's listener, until capturing is false.
 * Frames are handed over under controller.frameLock: the worker waits while latestFrame is null,
 * then takes it and clears it, so each array is processed once. A failure on one frame is logged
 * and the loop goes on, and captureFinished is set when the loop ends.
 */
package app.chat;

import android.os.Process;

import java.util.Arrays;
import java.util.Locale;

class FrameWorker extends Thread {

	final CameraController controller;
	final int width;
	final int height;

	FrameWorker(CameraController controller, int width, int height) {
		this.controller = controller;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		if (Process.getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_MORE_FAVORABLE)
			Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);

		byte[] frameData = null;
		while (this.controller.capturing) {// Consume the current value of frame

			// Null on the first pass and after a wakeup with no frame; the loop then goes straight
			// back to waiting.
			if (frameData != null) {
				try {
					FramePlane plane = new FramePlane();
					plane.setData(frameData);
					plane.setLength(frameData.length);
					plane.setStride(this.width);
					RawVideoFrame rvf = new RawVideoFrame();
					rvf.setWidth(this.width);
					rvf.setHeight(this.height);
					rvf.setPlanes(new FramePlane[] {plane});

					if (this.controller.isMuted())
						this.controller.renderer.setBlank(true);
					else
						this.controller.renderer.setBlank(false);

					if (this.controller.isPreviewing()) {
						// The 2/3 split assumes 1.5 bytes per pixel. A 460800-byte frame gives
						// yLen 307200 and uvLen 153600, filled with 0 luma and -128 chroma, which
						// shows as black.
						int yLen = frameData.length * 2 / 3;
						int uvLen = frameData.length - yLen;
						Arrays.fill(frameData, 0, yLen, (byte) 0); // Y
						Arrays.fill(frameData, yLen, yLen + uvLen, (byte) -128); // UV
					}

					rvf.setRotation(this.controller.rotationDegrees);
					this.controller.listener
							  .onBufferCaptured(rvf);

				}
				catch (Exception ex) {
					this.controller.listener
							  .onErrorMessageLogged(String
											 .format(Locale.getDefault(),
													"Could not raise frame. %s",
													ex));
				}
			}
			synchronized (this.controller.frameLock) {
				if (this.controller.latestFrame == null) {
					// Wait for latest value to be set
					try {
						this.controller.frameLock.wait();
					}
					catch (Exception ignored) {
					}
				}
				frameData = this.controller.latestFrame;
				this.controller.latestFrame = null;
			}
		}

		this.controller.captureFinished = true;
	}
}
