// Stand-in for the WebSocket library that the app.chat copy WebSocketWriter comes from (that library
// is not served); only the members WebSocketWriter uses.
package app.chat;

/** Limits and framing options of a WebSocket connection. */
public class WebSocketOptions {
    private final int maxFrameSize;
    private final int maxPayloadSize;
    private final boolean masked;

    public WebSocketOptions(int maxFrameSize, int maxPayloadSize, boolean masked) {
        this.maxFrameSize = maxFrameSize;
        this.maxPayloadSize = maxPayloadSize;
        this.masked = masked;
    }

    public int getMaxFrameSize() {
        return maxFrameSize;
    }

    public int getMaxPayloadSize() {
        return maxPayloadSize;
    }

    /** Whether frames are masked (a client masks each frame it sends). */
    public boolean isMasked() {
        return masked;
    }
}
