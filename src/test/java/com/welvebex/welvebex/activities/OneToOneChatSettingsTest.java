package com.welvebex.welvebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.ListEntry;
import app.chat.MessageUrlBuilder;
import app.chat.ServerOverride;
import app.chat.SoundSettings;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

/** The one-to-one screen's settings drawer (block, favourite, alert, ringtone) and its rows. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatSettingsTest {

  final OneToOneChatActivityTest base = new OneToOneChatActivityTest();
  ChatDatabase db;

  @Before
  public void start() throws Exception {
    base.start();
    db = ChatDatabase.getInstance(RuntimeEnvironment.getApplication());
  }

  @After
  public void stop() throws Exception {
    base.stop();
  }

  OneToOneChatActivity open(int user) {
    return OneToOneChatActivityTest.open(
        new Intent(RuntimeEnvironment.getApplication(), OneToOneChatActivity.class).putExtra("user_id", user));
  }

  String column(Cursor c, String name) {
    c.moveToFirst();
    String v = c.getString(c.getColumnIndex(name));
    c.close();
    return v;
  }

  /** The values the screen writes for on and off (FRIENDS.isfavorite after each favourite toggle). */
  String[] onOff(OneToOneChatActivity screen) {
    String[] v = new String[2];
    for (int i = 0; i < 2; i++) {
      screen.favoriteToggle.performClick();
      v[screen.favoriteToggle.isChecked() ? 0 : 1] = column(db.getFriend(2), "isfavorite");
    }
    return v;
  }

  /** The chat helper that App and the rows play through, recording what is played. */
  List<String> recordSounds() throws Exception {
    final List<String> played = new ArrayList<>();
    java.lang.reflect.Field helper = App.class.getDeclaredField("chatHelper");
    helper.setAccessible(true);
    helper.set(App.getInstance(), new SoundSettings(RuntimeEnvironment.getApplication()) {
      @Override public void setSoundPath(String name) { played.add(name); }
      @Override public void playSound(String name) { played.add(name); }
    });
    return played;
  }

  static String sticker(String id) {
    return MessageUrlBuilder.buildSoundEffectUrl(id, "2026-01-01 10:00:00", "bunny5", "1", ChatConstants.stickImageKey);
  }

  boolean stored(String id) {
    Cursor c = db.getMessageById(ChatConstants.userKey("2"), id);
    boolean found = c.getCount() > 0;
    c.close();
    return found;
  }

  @Test
  public void blockAndUnblockTellTheServerAndAFailedReplyKeepsTheStoredState() throws Exception {
    final List<String[]> posts = new ArrayList<>(); // path, form values
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> {
      String body = new String(x.getRequestBody().readAllBytes(), "UTF-8");
      StringBuilder values = new StringBuilder();
      for (String pair : body.split("&"))
        values.append(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8")).append(' ');
      // form posts only: a pub/sub client an earlier test left running may retry its JSON handshake here
      if (x.getRequestMethod().equals("POST") && String.valueOf(x.getRequestHeaders().getFirst("Content-Type"))
          .startsWith("application/x-www-form-urlencoded"))
        synchronized (posts) {
          posts.add(new String[]{x.getRequestURI().getPath(), values.toString()});
        }
      byte[] reply = "busy".getBytes(); // not JSON: the task reports a failure
      x.sendResponseHeaders(200, reply.length);
      x.getResponseBody().write(reply);
      x.close();
    });
    server.start();
    System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    String[] v = onOff(base.screen);
    try {
      db.updateBlockedUser(v[1], 2);
      assertFalse(App.getInstance().isBlocked("2"));
      OneToOneChatActivity screen = open(2);
      assertFalse(screen.blockToggle.isChecked());
      screen.blockToggle.performClick();
      OneToOneChatActivityTest.waitFor(() -> screen.blockToggle.isEnabled());
      assertEquals(1, posts.size());
      assertTrue(Arrays.asList(posts.get(0)[1].split(" ")).containsAll(Arrays.asList("1", "2")));
      assertFalse(screen.blockToggle.isChecked());
      assertEquals(v[1], column(db.getBlockedUser(2), "isblocked"));

      // A stored block: the screen opens with the toggle on and App drops the partner's messages.
      db.updateBlockedUser(v[0], 2);
      assertTrue(App.getInstance().isBlocked("2"));
      OneToOneChatActivity again = open(2);
      assertTrue(again.blockToggle.isChecked());
      again.blockToggle.performClick(); // unblock: the other endpoint
      OneToOneChatActivityTest.waitFor(() -> again.blockToggle.isEnabled());
      assertEquals(2, posts.size());
      assertNotEquals(posts.get(0)[0], posts.get(1)[0]);
      assertTrue(again.blockToggle.isChecked());
      assertEquals(v[0], column(db.getBlockedUser(2), "isblocked"));
      // What the blocked partner sends is dropped; once unblocked it is stored again.
      base.bob.socket.send(sticker("bk1"));
      for (int i = 0; i < 20; i++, Thread.sleep(50))
        shadowOf(Looper.getMainLooper()).idle();
      assertFalse(stored("bk1"));
      db.updateBlockedUser(v[1], 2);
      base.bob.socket.send(sticker("bk2"));
      OneToOneChatActivityTest.waitFor(() -> stored("bk2"));
    } finally {
      db.updateBlockedUser(v[1], 2);
      server.stop(0);
    }
  }

  @Test
  public void favouriteFlagFollowsTheToggleAndTheScreenReadsItBack() throws Exception {
    boolean was = base.screen.favoriteToggle.isChecked();
    base.screen.favoriteToggle.performClick();
    String first = column(db.getFriend(2), "isfavorite");
    assertEquals(!was, open(2).favoriteToggle.isChecked());
    // and the partner joins one of App's pending lists that the favourites tab reads
    java.lang.reflect.Field lists = App.class.getDeclaredField("groupMembers");
    lists.setAccessible(true);
    assertTrue(((java.util.Map<?, List<String>>) lists.get(App.getInstance())).values().stream()
        .anyMatch(l -> l.contains("2")));
    base.screen.favoriteToggle.performClick();
    assertNotEquals(first, column(db.getFriend(2), "isfavorite"));
    assertEquals(was, open(2).favoriteToggle.isChecked());
  }

  @Test
  public void alertRingtoneAndSoundChoicesAreStoredAndUsed() throws Exception {
    List<String> played = recordSounds();
    OneToOneChatActivity screen = base.screen;
    if (!screen.alertToggle.isChecked())
      screen.alertToggle.performClick();
    screen.findViewById(R.id.button_sound).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    ListView list = (ListView) dialog.findViewById(R.id.listView_dialogs);
    shadowOf(list).performItemClick(2); // "oplo"
    assertEquals("oplo", column(db.getFriendsSound("2"), "sound_path"));
    played.clear();
    App.getInstance().playNotificationSound("2", "one2one");
    assertEquals(Arrays.asList("oplo.mp3"), played);

    OneToOneChatActivity again = open(2);
    assertTrue(again.alertToggle.isChecked());
    again.findViewById(R.id.button_sound).performClick(); // the list marks the stored ringtone
    assertEquals(View.VISIBLE, again.ringtoneAdapter.getItem(2).getCount());
    assertEquals(View.GONE, again.ringtoneAdapter.getItem(1).getCount());
    again.alertToggle.performClick(); // off: no per-friend sound
    App.getInstance().playNotificationSound("2", "one2one");
    assertEquals(1, played.size());

    again.onDestroy2(); // the same list in sound mode sends the sound and stores it for the chat's rows
    shadowOf((ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listView_dialogs))
        .performItemClick(0);
    shadowOf(Looper.getMainLooper()).idle();
    String id = OneToOneChatActivityTest.frameWithText(base.bob, "bird.mp3").getString(0).split("__")[1];
    assertEquals("bird.mp3", column(db.getMessageById(ChatConstants.userKey("2"), id), "content_value"));
  }

  @Test
  public void storedMessagesOfEachKindShowAsTheirRows() throws Exception {
    String[][] kinds = {{ChatConstants.textMessageKey, "hello"}, {ChatConstants.soundEffectKey, "bird.mp3"},
        {ChatConstants.stickImageKey, "bunny-crying"}, {ChatConstants.imageContentKey, "pic.jpg"},
        {ChatConstants.videoContentKey, "clip.mp4"}, {ChatConstants.voiceContentKey, "QBVOI_1.m4a"}};
    String flag = OneToOneChatActivity.FLAG_CLEAR;
    for (int side = 0; side < 2; side++) { // partner 4 receives from me, partner 5 sends to me
      String partner = String.valueOf(side + 4);
      db.insertFriend(side + 4, "P" + partner, "", "", "", "", "", "", "", "", "", "", "", "55" + partner, "", "1", "",
          "", "0", "", "", "");
      db.ensureUserTable(ChatConstants.userKey(partner));
      for (int i = 0; i < kinds.length; i++)
        db.insertMessageIntoTable(partner, "m" + i, side == 0 ? "1" : partner, side == 0 ? partner : "1",
            kinds[i][1], kinds[i][0], ChatConstants.deliveredKey, flag, ChatConstants.userKey(partner),
            "2026-01-01 10:00:0" + i, "c" + i, flag, flag, flag, flag);
    }
    List<String> played = recordSounds();
    String[][] rows = {{"TextRow", "SoundRow", "StickerRow", "SenderImageItem", "SentVideoItem", "VoiceSenderItem"},
        {"TextReceiverRow", "SoundReceiverRow", "StickerImageRow", "ImageReceiverRow", "VideoRow",
            "VoiceMessageItem"}};
    for (int side = 0; side < 2; side++) {
      open(side + 4);
      ListView list = OneToOneChatActivity.getMessagesList();
      List<ListEntry> items = OneToOneChatActivity.chatAdapter.getAllItems();
      assertEquals(kinds.length, items.size());
      for (int i = 0; i < kinds.length; i++) {
        assertEquals(rows[side][i], items.get(i).getClass().getSimpleName());
        View row = OneToOneChatActivity.chatAdapter.getView(i, null, list);
        if (i == 0) {
          assertEquals("hello", ((TextView) row.findViewById(R.id.textViewMessage)).getText().toString());
          OneToOneChatActivity.chatAdapter.setSelected(0, true); // a new row view shows the selection
          assertEquals(list.getResources().getColor(R.color.light_gray_color),
              ((ColorDrawable) OneToOneChatActivity.chatAdapter.getView(0, null, list).getBackground()).getColor());
        } else if (i == 1) {
          played.clear();
          row.findViewById(R.id.imagebutton_sound).performClick();
          assertEquals(Arrays.asList("bird.mp3"), played);
        } else if (i == 2)
          assertNotNull(((ImageView) row.findViewById(R.id.imageview_stick_image)).getDrawable());
        else {
          assertEquals(rows[side][i], kinds[i][1], fileName(items.get(i)));
          if (i < 5) // the picture, or the video's first frame, is loaded from the stored file
            assertTrue(rows[side][i], ImageLoader.getInstance()
                .getLoadingUriForView((ImageView) row.findViewById(R.id.imageView_chat)).contains("/" + kinds[i][1]));
        }
      }
    }
  }

  static String fileName(Object row) throws Exception {
    try {
      return (String) row.getClass().getMethod("getFileName").invoke(row);
    } catch (NoSuchMethodException e) {
      return (String) row.getClass().getMethod("getImageName").invoke(row);
    }
  }
}
