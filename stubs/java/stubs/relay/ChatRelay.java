/*
 * Stand-in for the chat server, which can't be had: a small WebSocket relay on 127.0.0.1.
 * It reads only what the app's own code builds in the clear: the login frame
 * ["1", "funcon", "z<user>", ...] (ChatService.sendFunConRequest) tells who is on a connection;
 * a frame whose third element is a list of "z<user>" names (MessageUrlBuilder) goes to each user
 * named, with the sender in place of the list (a four-element chat frame gets the sender's name,
 * a shorter frame, a receipt, a one-name list). Frames for users who are not connected are held
 * until they log in. Everything else (acknowledgements, pings) is dropped. A login is answered
 * with the reply ChatService waits for, built from the app's own named fields (ChatWire).
 * Usage: stubs/chat-relay/run.sh <port>
 */
package stubs.relay;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;

import com.welvebex.welvebex.services.ChatWire;

public class ChatRelay extends WebSocketServer {

  private final Map<String, WebSocket> online = new HashMap<>();
  private final Map<String, List<String>> held = new HashMap<>();
  private final CountDownLatch bound = new CountDownLatch(1);

  public ChatRelay(int port) {
    super(new InetSocketAddress("127.0.0.1", port));
    setReuseAddr(true);
  }

  @Override
  public void onOpen(WebSocket conn, ClientHandshake handshake) {
  }

  @Override
  public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
    String user = conn.getAttachment();
    if (user != null && online.get(user) == conn)
      online.remove(user);
  }

  @Override
  public synchronized void onMessage(WebSocket conn, String message) {
    JSONArray frame;
    try {
      frame = new JSONArray(message);
    } catch (JSONException e) {
      return;
    }
    if ("funcon".equals(frame.opt(1)) && frame.opt(2) instanceof String) {
      String user = frame.optString(2);
      conn.setAttachment(user);
      online.put(user, conn);
      conn.send(new JSONArray().put(ChatWire.FRAME_LOGIN).put(ChatWire.LOGIN_OK).toString());
      List<String> waiting = held.remove(user);
      if (waiting != null)
        for (String f : waiting)
          conn.send(f);
      return;
    }
    String sender = conn.getAttachment();
    if (sender == null || !(frame.opt(2) instanceof JSONArray))
      return;
    JSONArray to = frame.optJSONArray(2);
    try {
      frame.put(2, frame.length() > 3 ? sender : new JSONArray().put(sender));
    } catch (JSONException e) {
      return;
    }
    String out = frame.toString();
    for (int i = 0; i < to.length(); i++) {
      String user = to.optString(i);
      WebSocket target = online.get(user);
      if (target != null && target.isOpen())
        target.send(out);
      else
        held.computeIfAbsent(user, k -> new ArrayList<>()).add(out);
    }
  }

  @Override
  public void onError(WebSocket conn, Exception ex) {
    ex.printStackTrace();
  }

  /** Starts the server thread and returns once the port is bound (or after 10 s). */
  @Override
  public void start() {
    super.start();
    try {
      bound.await(10, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public void onStart() {
    System.out.println("chat relay on " + getAddress());
    bound.countDown();
  }

  public static void main(String[] args) {
    new ChatRelay(Integer.parseInt(args[0])).start();
  }
}
