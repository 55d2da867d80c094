package app.chat;

/**
 * Receives the frames a CameraController captures, and its log messages.
 */
public interface CapturedBufferListener extends LogListener {
    void onBufferCaptured(RawVideoFrame frame);
}
