package com.welvebex.welvebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.chat.ChatDatabase;
import app.chat.ContactListFragment;
import app.chat.ContactListFragmentTest;
import app.chat.ChatDateUtils;
import app.chat.FriendsTabFragment;
import app.chat.KeypadFragment;
import app.chat.MapFragment;
import app.chat.MessageUrlBuilder;
import app.chat.ProfileFragment;
import app.chat.UserPrefs;
import app.chat.ServerOverride;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.FrameworkTabHost;
import com.welvebex.welvebex.services.ChatService;

import com.welvebex.welvebex.activities.OneToOneChatActivityTest.Peer;

import stubs.relay.ChatRelay;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class MainActivityTest {

  ChatRelay relay;
  MainActivity activity;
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
    if (activity != null)
      activity.stopPolling();
    System.clearProperty(ServerOverride.PROPERTY);
    relay.stop(1000);
  }


  /** A local server that answers every form with an empty object and keeps each form's body in forms. */
  public static HttpServer emptyReplyServer(List<String> forms) throws IOException {
    return replyServer(forms, "{}");
  }

  /** A local server that answers every form with reply and keeps each form's body in forms. */
  public static HttpServer replyServer(List<String> forms, String reply) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      forms.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
      byte[] body = reply.getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return server;
  }

  /** Registration against a server that answers every form with the new user's key: the intent of the screen it opens. */
  public static Intent register() throws Exception {
    // a device has an id; registration sends its hash
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    // the device's phone book, which the new user's contact upload reads
    Robolectric.setupContentProvider(ContactListFragmentTest.PhoneBook.class, ContactsContract.AUTHORITY);
    HttpServer server = replyServer(new CopyOnWriteArrayList<>(), new JSONObject().put(RegisterActivityNew.RegisterTask.KEY_FIELD, "a1b2c3").toString());
    String setting = System.getProperty(ServerOverride.PROPERTY);
    System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    try {
      RegisterActivityNew register = Robolectric.buildActivity(RegisterActivityNew.class).setup().get();
      register.showAgreementDialog();
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      Intent next = null;
      for (int i = 0; i < 400 && next == null; i++) {
        Thread.sleep(25);
        ShadowLooper.idleMainLooper();
        next = shadowOf(register).getNextStartedActivity();
      }
      assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
      return next;
    } finally {
      if (setting == null)
        System.clearProperty(ServerOverride.PROPERTY);
      else
        System.setProperty(ServerOverride.PROPERTY, setting);
      server.stop(0);
    }
  }

  /** A finger on the middle of tab i. */
  static void tap(TabWidget bar, int i) {
    View tab = bar.getChildTabViewAt(i);
    float x = tab.getLeft() + tab.getWidth() / 2f, y = tab.getHeight() / 2f;
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
  }

  /**
   * The main screen that registration opens, with tab i tapped: the fragment it shows. The chat
   * service is not bound (MainActivity.getInstance().stopPolling() ends the screen's polling).
   */
  public static Fragment openTab(Intent main, int i) {
    shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
        new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class));
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
    tap(MainActivity.tabHost.getTabWidget(), i);
    ShadowLooper.idleMainLooper();
    return activity.getSupportFragmentManager().findFragmentByTag("tab_" + (i + 1));
  }

  @Test
  public void aNewUserGetsTheFiveTabsEachOpensAndTheChatServiceIsBound() throws Exception {
    Intent main = register();
    new UserPrefs(RuntimeEnvironment.getApplication()).setUserId("2");
    Intent bind = new Intent(RuntimeEnvironment.getApplication(), ChatService.class);
    ChatService service = Robolectric.buildService(ChatService.class, bind).create().get();
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), service.onBind(bind));

    activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
    // the service logs in on the relay; the activity's connection check after 2 s asks it
    for (int i = 0; i < 70; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
    // onCreate went past the tabs and started polling: its task is set
    assertNotNull(activity.pollTask);
    // the tab bar holds the five tabs and the chat tab's badge
    FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
    assertEquals(5, tabs.getTabWidget().getTabCount());
    assertEquals(tabs.getTabWidget().getChildTabViewAt(2), MainActivity.chatBadge.getParent());
    assertEquals("tab_1", tabs.getCurrentTabTag());
    Class<?>[] screens = {ProfileFragment.class, ContactListFragment.class, FriendsTabFragment.class, KeypadFragment.class,
        MapFragment.class};
    for (int i = screens.length - 1; i >= 0; i--) {
      tap(tabs.getTabWidget(), i);
      ShadowLooper.idleMainLooper();
      Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("tab_" + (i + 1));
      assertEquals(screens[i], shown.getClass());
      assertNotNull(shown.getView());
    }
    assertEquals(true, ChatService.connected);
    assertEquals(true, activity.isServiceBound());

    // a frame handed to the service goes out on the socket to the user it names
    Peer alice = new Peer(relayUri, "1");
    String frame = MessageUrlBuilder.buildEncodedUrlWithAuth("m5", ChatDateUtils.currentDateTime(), "hi", "1");
    assertTrue(activity.sendToService(1, frame));
    ShadowLooper.idleMainLooper();
    String got = alice.frames.poll(5, TimeUnit.SECONDS);
    assertNotNull(got);
    assertEquals("z2", new JSONArray(got).get(2));
    assertEquals(new JSONArray(frame).getJSONObject(3).toString(), new JSONArray(got).getJSONObject(3).toString());

    // while the activity is bound, the service hands what comes in to it, and App stores it
    ChatDatabase db = ChatDatabase.getInstance(RuntimeEnvironment.getApplication());
    db.createGroupMessageTable("77");
    alice.socket.send(MessageUrlBuilder.buildEncodedUrlWithSender("m6", ChatDateUtils.currentDateTime(), "to the group", "77", "2"));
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
