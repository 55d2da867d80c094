/*
 * Throttles camera preview frames to the owner's frameIntervalMs and publishes the newest one
 * under frameLock, waking a waiting thread.
 */
package app.chat;

import android.hardware.Camera;
import android.os.SystemClock;

class PreviewFrameCallback implements Camera.PreviewCallback {
    final CameraController owner;

    PreviewFrameCallback(CameraController owner) {
        this.owner = owner;
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        long now = SystemClock.elapsedRealtime(); // monotonic clock, unaffected by wall-clock changes

        // Frames arriving too soon are dropped: at 15 fps the interval is about 66.7 ms, so a
        // frame 33 ms after the last one is skipped.
        if (owner.lastFrameTimeMs != -1 && (now - owner.lastFrameTimeMs) < owner.frameIntervalMs) {
            return;
        }

        owner.lastFrameTimeMs = now;

        synchronized (owner.frameLock) {
            // Only the latest frame is kept; a frame not yet taken is overwritten.
            owner.latestFrame = data;
            owner.frameLock.notify();
        }
    }
}
