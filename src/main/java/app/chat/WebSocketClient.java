package app.chat;

import java.net.URI;

/**
 * The chat socket as ChatService uses it: connect to an address with a listener, send text
 * frames, close. JavaWebSocketClient implements it over Java-WebSocket.
 */
public interface WebSocketClient {

  void connect(URI uri, WebSocketListener listener) throws SocketConnectException;

  boolean isConnected();

  void send(String text);

  void close();

  /** Sends a ping frame (keep-alive). */
  void sendPing();

  /** Receives the socket's events, on the socket's thread. */
  interface WebSocketListener {

    /** Why the socket closed. */
    enum CloseReason {
      NORMAL, ABNORMAL, ERROR
    }

    void onConnected();

    void onDisconnected(CloseReason reason, String wasClean);

    void onTextReceived(String message);

    void onBytesReceived(byte[] data);

    void onFrameReceived(byte[] data);

    void onPongReceived(byte[] data);
  }
}
