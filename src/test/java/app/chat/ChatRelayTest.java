package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welvebex.welvebex.services.ChatWire;

import stubs.relay.ChatRelay;

/** The chat socket client against the stand-in relay, with frames as MessageUrlBuilder builds them. */
@RunWith(RobolectricTestRunner.class)
public class ChatRelayTest {

  ChatRelay relay;
  URI uri;

  @Before
  public void start() throws Exception {
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    relay = new ChatRelay(port);
    relay.start();
    uri = new URI("ws://127.0.0.1:" + port + "/");
  }

  @After
  public void stop() throws Exception {
    relay.stop(1000);
  }

  /** Another user's app on the relay, logged in as ChatService logs in; it keeps what it receives. */
  public static class Peer implements WebSocketClient.WebSocketListener {
    public final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    final BlockingQueue<Boolean> opened = new LinkedBlockingQueue<>();
    public final JavaWebSocketClient socket = new JavaWebSocketClient();

    public Peer(URI uri, String user) throws Exception {
      socket.connect(uri, this);
      assertTrue(opened.poll(15, TimeUnit.SECONDS));
      // the login frame ChatService.sendFunConRequest sends
      socket.send(String.format("[\"1\", \"funcon\", \"%s\", \"%s\", 1]", "z" + user, "0123456789abcdef0123"));
      // the login is answered as ChatService expects
      JSONArray reply = next();
      assertEquals(ChatWire.FRAME_LOGIN, reply.get(0));
      assertEquals(ChatWire.LOGIN_OK, reply.get(1));
    }

    public JSONArray next() throws Exception {
      String f = frames.poll(15, TimeUnit.SECONDS);
      return f == null ? null : new JSONArray(f);
    }

    public void onConnected() { opened.add(true); }
    public void onDisconnected(CloseReason reason, String wasClean) { }
    public void onTextReceived(String message) { frames.add(message); }
    public void onBytesReceived(byte[] data) { }
    public void onFrameReceived(byte[] data) { }
    public void onPongReceived(byte[] data) { }
  }

  @Test
  public void chatFrameReachesTheNamedUserWithTheSenderInPlaceOfTheList() throws Exception {
    Peer alice = new Peer(uri, "1");
    Peer bob = new Peer(uri, "2");
    String sent = MessageUrlBuilder.buildEncodedUrlWithAuth("m1", DateUtils2.currentDateTime(), "hello", "2");
    alice.socket.send(sent);
    JSONArray got = bob.next();
    JSONArray expected = new JSONArray(sent);
    assertEquals(expected.get(0), got.get(0));
    assertEquals(expected.get(1), got.get(1));
    assertEquals("z1", got.get(2));
    assertEquals(expected.getJSONObject(3).toString(), got.getJSONObject(3).toString());
  }

  @Test
  public void framesForAnOfflineUserWaitUntilLoginAndReceiptsNameTheSender() throws Exception {
    Peer alice = new Peer(uri, "1");
    alice.socket.send(MessageUrlBuilder.buildDatedUrl("3", "m9"));
    alice.socket.send(MessageUrlBuilder.buildQuotedUrl("f1"));
    Peer carol = new Peer(uri, "3");
    JSONArray receipt = carol.next();
    assertEquals("m9", receipt.get(1));
    assertEquals("z1", receipt.getJSONArray(2).get(0));
    assertEquals(null, carol.frames.poll(300, TimeUnit.MILLISECONDS));
  }
}
