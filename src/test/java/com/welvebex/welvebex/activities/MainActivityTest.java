package com.welvebex.welvebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v4.app.FragmentTabHost;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.DateUtils2;
import app.chat.MessageUrlBuilder;
import app.chat.ProfileFragment;
import app.chat.UserPrefs;
import app.chat.ServerOverride;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.services.ChatService;

import com.welvebex.welvebex.activities.OneToOneChatActivityTest.Peer;

import stubs.relay.ChatRelay;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MainActivityTest {

  ChatRelay relay;
  URI relayUri;

  @Before
  public void startRelay() throws Exception {
    // a device has an id; App.onCreate reads it
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    RuntimeEnvironment.getApplication().onCreate();
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    relay = new ChatRelay(port);
    relay.start();
    relayUri = new URI("ws://127.0.0.1:" + port + "/");
    System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + port);
  }

  @After
  public void stopRelay() throws Exception {
    System.clearProperty(ServerOverride.PROPERTY);
    relay.stop(1000);
  }


  @Test
  public void opensWithItsFourTabsTheProfileTabShownAndBindsTheChatService() throws Exception {
    new UserPrefs(RuntimeEnvironment.getApplication()).setUserId("2");
    Intent bind = new Intent(RuntimeEnvironment.getApplication(), ChatService.class);
    ChatService service = Robolectric.buildService(ChatService.class, bind).create().get();
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), service.onBind(bind));

    // a registered user's profile (the values registration stores)
    UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());
    prefs.setAge(ChatConstants.agePrivate);
    prefs.setCountry("1");
    prefs.setInterests("0");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // the service logs in on the relay; the activity's connection check after 2 s asks it
    for (int i = 0; i < 70; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
    FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
    // Robolectric's TabHost keeps the tab specs itself (its TabWidget stays empty)
    for (String tag : new String[] {"tab_1", "tab_2", "tab_3", "tab_4"})
      assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
    assertEquals("tab_1", tabs.getCurrentTabTag());
    assertEquals(ProfileFragment.class, activity.getSupportFragmentManager().findFragmentByTag("tab_1").getClass());
    assertEquals(true, ChatService.connected);
    assertEquals(true, activity.isServiceBound());

    // a frame handed to the service goes out on the socket to the user it names
    Peer alice = new Peer(relayUri, "1");
    String frame = MessageUrlBuilder.buildEncodedUrlWithAuth("m5", DateUtils2.currentDateTime(), "hi", "1");
    assertTrue(activity.sendToService(1, frame));
    ShadowLooper.idleMainLooper();
    String got = alice.frames.poll(5, TimeUnit.SECONDS);
    assertNotNull(got);
    assertEquals("z2", new JSONArray(got).get(2));
    assertEquals(new JSONArray(frame).getJSONObject(3).toString(), new JSONArray(got).getJSONObject(3).toString());

    // while the activity is bound, the service hands what comes in to it, and App stores it
    ChatDatabase db = ChatDatabase.getInstance(RuntimeEnvironment.getApplication());
    db.createGroupMessageTable("77");
    alice.socket.send(MessageUrlBuilder.buildEncodedUrlWithSender("m6", DateUtils2.currentDateTime(), "to the group", "77", "2"));
    String stored = null;
    for (int i = 0; i < 100 && stored == null; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
      Cursor c = db.getMessages("77", true);
      if (c != null && c.moveToFirst())
        stored = c.getString(c.getColumnIndex("content_value"));
      if (c != null)
        c.close();
    }
    assertEquals("to the group", stored);
  }
}
