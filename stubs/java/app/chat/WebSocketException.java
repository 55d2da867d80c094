// Stand-in for the WebSocket library that the app.chat copy WebSocketWriter comes from (that library
// is not served); only the members WebSocketWriter uses.
package app.chat;

/** A WebSocket protocol error. */
public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
