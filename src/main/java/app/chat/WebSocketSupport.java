package app.chat;

/**
 * Tells whether the WebSocket transport can be used: ClientHandler needs the Java-WebSocket
 * library on the class path.
 */
public class WebSocketSupport {
	public static boolean isAvailable() {
		try {
			Class.forName("org.java_websocket.client.WebSocketClient");
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
