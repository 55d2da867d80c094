/*
 * Receives captured buffers and debug, error, info and warning log messages.
 */
package app.chat;

public interface CaptureListener {
    void onBufferCaptured(CapturedBuffer capturedBuffer);

    void onDebugMessageLogged(String message);

    void onErrorMessageLogged(String message);

    void onInfoMessageLogged(String message);

    void onWarnMessageLogged(String message);
}
