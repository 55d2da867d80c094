package app.chat;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocketClient over Java-WebSocket. connect() opens a new connection each time it is called
 * (a Java-WebSocket client connects once) and returns at once; the listener hears the outcome.
 */
public class JavaWebSocketClient implements WebSocketClient {

  private volatile org.java_websocket.client.WebSocketClient socket;

  @Override
  public void connect(URI uri, final WebSocketListener listener) throws SocketConnectException {
    org.java_websocket.client.WebSocketClient old = socket;
    if (old != null && old.isOpen())
      return;
    socket = new org.java_websocket.client.WebSocketClient(uri) {
      @Override
      public void onOpen(ServerHandshake handshake) {
        listener.onConnected();
      }

      @Override
      public void onMessage(String message) {
        listener.onTextReceived(message);
      }

      @Override
      public void onMessage(ByteBuffer bytes) {
        byte[] data = new byte[bytes.remaining()];
        bytes.get(data);
        listener.onBytesReceived(data);
      }

      @Override
      public void onWebsocketPong(org.java_websocket.WebSocket conn, Framedata f) {
        super.onWebsocketPong(conn, f);
        ByteBuffer payload = f.getPayloadData();
        byte[] data = new byte[payload.remaining()];
        payload.get(data);
        listener.onPongReceived(data);
      }

      @Override
      public void onClose(int code, String reason, boolean remote) {
        listener.onDisconnected(code == CloseFrame.NORMAL ? WebSocketListener.CloseReason.NORMAL
            : WebSocketListener.CloseReason.ABNORMAL, String.valueOf(code == CloseFrame.NORMAL));
      }

      @Override
      public void onError(Exception ex) {
      }
    };
    try {
      socket.connect();
    } catch (IllegalStateException e) {
      throw new SocketConnectException(uri.toString(), e);
    }
  }

  @Override
  public boolean isConnected() {
    org.java_websocket.client.WebSocketClient s = socket;
    return s != null && s.isOpen();
  }

  @Override
  public void send(String text) {
    socket.send(text);
  }

  @Override
  public void sendPing() {
    socket.sendPing();
  }

  @Override
  public void close() {
    org.java_websocket.client.WebSocketClient s = socket;
    if (s != null)
      s.close();
  }
}
