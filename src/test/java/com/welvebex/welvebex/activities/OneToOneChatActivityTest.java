package com.welvebex.welvebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;

import java.net.ServerSocket;
import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.JavaWebSocketClient;
import app.chat.WebSocketClient;
import app.chat.MessageUrlBuilder;
import app.chat.ServerOverride;
import app.chat.TextRow;
import app.chat.UserPrefs;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.services.ChatService;
import stubs.relay.ChatRelay;

/** The one-to-one screen sending through MainActivity, ChatService and the stand-in relay. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatActivityTest {

  ChatRelay relay;
  URI uri;
  Peer bob;
  OneToOneChatActivity screen;

  @Before
  public void start() throws Exception {
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    relay = new ChatRelay(port);
    relay.start();
    uri = new URI("ws://127.0.0.1:" + port + "/");
    System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + port);
    // the device id the login frame carries
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_PHONE_NUMBERS);
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
        "0123456789abcdef");
    App.getInstance().initConfig(RuntimeEnvironment.getApplication()); // as LauncherActivity does
    new UserPrefs(RuntimeEnvironment.getApplication()).setTableKeyI("1");
    ChatDatabase.getInstance(RuntimeEnvironment.getApplication()).insertFriend(2, "Bob", "", "", "", "", "", "", "", "",
        "", "", "", "555", "", "1", "", "", "0", "", "", "");
    ChatDatabase.getInstance(RuntimeEnvironment.getApplication()).ensureUserTable(ChatConstants.userKey("2"));
    ChatService service = Robolectric.buildService(ChatService.class).create().get();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
    MainActivity.instance = main;
    main.onlineUsers = new HashMap<String, Boolean>();
    main.serviceMessenger = new Messenger(service.onBind(new Intent()));
    main.serviceBound = true;
    Message register = Message.obtain(null, 2);
    register.replyTo = main.messenger;
    main.serviceMessenger.send(register);
    bob = new Peer(uri, "2");
    waitFor(() -> ChatService.webSocket != null && ChatService.webSocket.isConnected());
    Thread.sleep(200);
    screen = open(new Intent(RuntimeEnvironment.getApplication(), OneToOneChatActivity.class).putExtra("user_id", 2));
  }

  static final java.util.List<OneToOneChatActivity> opened = new java.util.ArrayList<>();

  /** Opens a chat screen; stop() ends its 5-second poll, which would outlive the test. */
  static OneToOneChatActivity open(Intent intent) {
    OneToOneChatActivity chat = Robolectric.buildActivity(OneToOneChatActivity.class, intent).setup().get();
    opened.add(chat);
    return chat;
  }

  @After
  public void stop() throws Exception {
    System.clearProperty(ServerOverride.PROPERTY);
    for (OneToOneChatActivity chat : opened)
      chat.stopChatTimer();
    opened.clear();
    // the chat socket is static: left open, it would keep the next test's service off its relay
    if (ChatService.webSocket != null)
      ChatService.webSocket.close();
    relay.stop(1000);
  }

  /** The partner: a raw socket logged in to the relay the way ChatService logs in. */
  public static class Peer implements WebSocketClient.WebSocketListener {
    final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    public final JavaWebSocketClient socket = new JavaWebSocketClient();

    public Peer(URI uri, String user) throws Exception {
      socket.connect(uri, this);
      for (int i = 0; i < 250 && !socket.isConnected(); i++)
        Thread.sleep(20);
      socket.send("[\"1\", \"funcon\", \"z" + user + "\", \"0123456789abcdef0123\", 1]");
      assertNotNull(next()); // the relay's login reply
    }

    JSONArray next() throws Exception {
      String f = frames.poll(5, TimeUnit.SECONDS);
      return f == null ? null : new JSONArray(f);
    }

    public void onConnected() { }
    public void onDisconnected(WebSocketClient.WebSocketListener.CloseReason reason, String wasClean) { }
    public void onTextReceived(String message) { frames.add(message); }
    public void onBytesReceived(byte[] data) { }
    public void onFrameReceived(byte[] data) { }
    public void onPongReceived(byte[] data) { }
  }

  interface Check { boolean ok() throws Exception; }

  static void waitFor(Check check) throws Exception {
    for (int i = 0; i < 100 && !check.ok(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    assertTrue(check.ok());
  }

  /** [header, body] of a chat frame's payload: base64 of the Uri-encoded JSON array. */
  static JSONArray payload(JSONArray frame) throws Exception {
    String b64 = frame.getJSONObject(3).getString(frame.getJSONObject(3).keys().next());
    return new JSONArray(Uri.decode(new String(Base64.decode(b64, Base64.DEFAULT), "UTF-8")));
  }

  /** Reads the peer's frames until one whose body is text (typing notices come first). */
  static JSONArray frameWithText(Peer peer, String text) throws Exception {
    JSONArray frame, inner;
    do {
      frame = peer.next();
      assertNotNull(frame);
      assertEquals("z1", frame.get(2));
      inner = payload(frame);
    } while (!text.equals(Uri.decode(new String(Base64.decode(inner.getString(1), Base64.DEFAULT), "UTF-8"))));
    return inner;
  }

  @Test
  public void textReachesThePartnerAndItsReceiptMarksTheRow() throws Exception {
    screen.messageInput.setText("hello bob");
    screen.sendButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    String messageId = frameWithText(bob, "hello bob").getString(0).split("__")[1];
    final TextRow row = (TextRow) OneToOneChatActivity.chatAdapter.getAllItems()
        .get(OneToOneChatActivity.chatAdapter.getAllItems().size() - 1);
    assertEquals("hello bob", row.getText());
    assertEquals("", screen.messageInput.getText().toString());
    bob.socket.send(MessageUrlBuilder.buildDatedUrl("1", messageId));
    waitFor(() -> ChatConstants.deliveredState.equals(row.getStatus()));
  }

  @Test
  public void blankInputSendsNothing() throws Exception {
    int rows = OneToOneChatActivity.chatAdapter.getAllItems().size();
    screen.messageInput.setText("   ");
    screen.sendButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(bob.frames.poll(500, TimeUnit.MILLISECONDS));
    assertEquals(rows, OneToOneChatActivity.chatAdapter.getAllItems().size());
  }

  @Test
  public void groupTextReachesEveryOtherMember() throws Exception {
    Peer carol = new Peer(uri, "3");
    ChatDatabase db = ChatDatabase.getInstance(RuntimeEnvironment.getApplication());
    db.insertGroup("Team", "", "g-1", "1", "Me", "1,2,3", "1");
    db.ensureConversation("g-1", true);
    GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("extra_dialogs_id", "g-1"))
        .setup().get();
    group.messageInput.setText("hi team");
    group.sendButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(frameWithText(bob, "hi team").getString(0).endsWith("__g-1"));
    assertTrue(frameWithText(carol, "hi team").getString(0).endsWith("__g-1"));
  }

  @Test
  public void stickerGoesOutAndOneComingBackIsStored() throws Exception {
    screen.smileyButton.performClick();
    java.lang.reflect.Field page = app.chat.EmojiPopup.class.getDeclaredField("pageListener");
    page.setAccessible(true);
    ((app.chat.EmojiconGridView.OnEmojiconClickedListener) page.get(screen.attachPopup))
        .onEmojiconClicked("bunny3", ChatConstants.stickImageKey, null);
    shadowOf(Looper.getMainLooper()).idle();
    frameWithText(bob, "bunny3");
    bob.socket.send(MessageUrlBuilder.buildSoundEffectUrl("b7", "2026-01-01 10:00:00", "bunny5", "1",
        ChatConstants.stickImageKey));
    final ChatDatabase db = ChatDatabase.getInstance(RuntimeEnvironment.getApplication());
    waitFor(() -> {
      android.database.Cursor c = db.getMessageById(ChatConstants.userKey("2"), "b7");
      boolean stored = c != null && c.moveToFirst() && "bunny5".equals(c.getString(c.getColumnIndex("content_value")));
      if (c != null) c.close();
      return stored;
    });
  }
}
