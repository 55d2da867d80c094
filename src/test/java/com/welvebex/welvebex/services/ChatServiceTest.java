package com.welvebex.welvebex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.Settings;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.chat.ChatDatabase;
import app.chat.ChatDateUtils;
import app.chat.MessageUrlBuilder;
import app.chat.ServerOverride;
import app.chat.UserPrefs;

import com.welvebex.welvebex.App;

import com.welvebex.welvebex.activities.OneToOneChatActivityTest.Peer;

import stubs.relay.ChatRelay;

/** ChatService on the stand-in relay: it logs in and stores what another user sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ChatServiceTest {

  ChatRelay relay;
  URI uri;

  @Before
  public void start() throws Exception {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    RuntimeEnvironment.getApplication().onCreate();
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    relay = new ChatRelay(port);
    relay.start();
    uri = new URI("ws://127.0.0.1:" + port + "/");
    System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + port);
  }

  @After
  public void stop() throws Exception {
    System.clearProperty(ServerOverride.PROPERTY);
    if (ChatService.webSocket != null)
      ChatService.webSocket.close();
    ChatService.webSocket = null;
    relay.stop(1000);
  }


  @Test
  public void groupMessageFromAnotherUserArrivesAndIsStored() throws Exception {
    ChatDatabase db = ChatDatabase.getInstance(RuntimeEnvironment.getApplication());
    // user 1 is a known contact of user 2
    db.insertFriend(1, "Alice", "", "", "", "", "", "", "", "", "", "", "", "555", "", "", "", "", "0", "", "", "");
    new UserPrefs(RuntimeEnvironment.getApplication()).setUserId("2");
    ChatService service = Robolectric.buildService(ChatService.class).create().get();

    Peer alice = new Peer(uri, "1");
    for (int i = 0; i < 100 && !ChatService.connected; i++)
      Thread.sleep(50);
    assertTrue(ChatService.connected);

    // Alice makes a group with Bob (user 2), then writes to it
    alice.socket.send(MessageUrlBuilder.buildStampedUrlWithRelayId("Friends", "g77", "none", "2", "1,2"));
    for (int i = 0; i < 100 && !db.tableExists("g77", true); i++)
      Thread.sleep(50);
    assertTrue(db.tableExists("g77", true));
    alice.socket.send(MessageUrlBuilder.buildEncodedUrlWithSender("m1", ChatDateUtils.currentDateTime(), "hello group", "g77", "2"));

    String stored = null;
    for (int i = 0; i < 100 && stored == null; i++) {
      Thread.sleep(50);
      Cursor c = db.getMessages("g77", true);
      if (c != null && c.moveToFirst())
        stored = c.getString(c.getColumnIndex("content_value"));
      if (c != null)
        c.close();
    }
    assertEquals("hello group", stored);
    ShadowLooper.idleMainLooper();
  }
}
