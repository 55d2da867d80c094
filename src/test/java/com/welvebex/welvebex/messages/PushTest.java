package com.welvebex.welvebex.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.net.ServerSocket;
import java.util.Collections;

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
import app.chat.ChatDateUtils;
import app.chat.MessageUrlBuilder;
import app.chat.ServerOverride;
import app.chat.UserPrefs;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.FrameworkTabHost;
import com.welvebex.welvebex.activities.ImmediateReplyPopup;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.services.ChatWire;

import stubs.relay.ChatRelay;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class PushTest {

  ChatRelay relay;
  Application app;

  @Before
  public void start() throws Exception {
    app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    app.onCreate();
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    relay = new ChatRelay(port);
    relay.start();
    System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + port);
  }

  @After
  public void stop() throws Exception {
    System.clearProperty(ServerOverride.PROPERTY);
    relay.stop(1000);
  }

  @Test
  public void aPushReachesGCMIntentServiceWhichShowsIt() {
    UserPrefs prefs = new UserPrefs(app);
    prefs.setAge(ChatConstants.agePrivate);
    prefs.setCountry("1");
    prefs.setInterests("0");
    prefs.setReceieveNotification(ChatConstants.enabledValue);
    // the main screen marks the user as verified and registered
    Robolectric.buildActivity(MainActivity.class).create();

    Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
    push.putExtra("type", "chat");
    push.putExtra("datesent", "2026-01-01 10:00:00");
    push.addCategory(app.getPackageName());
    app.sendOrderedBroadcast(push, null);
    ShadowLooper.idleMainLooper();

    Intent started;
    Intent toGcm = null;
    while ((started = shadowOf(app).getNextStartedService()) != null)
      if (GCMIntentService.class.getName().equals(started.getComponent().getClassName()))
        toGcm = started;
    assertNotNull(toGcm);

    GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, toGcm).create().get();
    service.onHandleIntent(toGcm);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(1, shadowOf(nm).size());
  }

  @Test
  public void aGroupMessageWhileTheAppIsInTheBackgroundOpensTheQuickReplyPopup() throws Exception {
    UserPrefs prefs = new UserPrefs(app);
    prefs.setUserId("2");
    prefs.setReceieveNotification(ChatConstants.enabledValue);
    ChatDatabase.getInstance(app).createGroupMessageTable("77");
    // another app is in front
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    task.topActivity = new ComponentName("other.app", "other.app.Main");
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

    String frame = MessageUrlBuilder.buildEncodedUrlWithSender("m1", ChatDateUtils.currentDateTime(), "see you", "77", "2");
    String payload = new JSONArray(frame).getJSONObject(3).getString(ChatWire.PAYLOAD_KEY);
    App.getInstance().processPushMessage("1", "f1", payload);

    Intent popup = shadowOf(app).getNextStartedActivity();
    assertEquals(ImmediateReplyPopup.class.getName(), popup.getComponent().getClassName());
    ImmediateReplyPopup shown = Robolectric.buildActivity(ImmediateReplyPopup.class, popup).setup().get();
    assertEquals(1, shown.messagePager.getAdapter().getCount());
    assertEquals("see you", shown.messages.get(0).getKey());
  }
}
