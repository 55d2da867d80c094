package com.welvebex.welvebex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.ImageReceiverRow;
import app.chat.ListEntry;
import app.chat.MessageUrlBuilder;
import app.chat.SenderImageItem;
import app.chat.ServerOverride;
import app.chat.VoiceMessageItem;
import app.chat.VoiceSenderItem;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.AppRunner;
import com.welvebex.welvebex.R;
import stubs.media.MediaServer;

/** Voice, a picked image and a video out to the media stand-in, and media frames from the partner downloaded from it. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

  final OneToOneChatActivityTest base = new OneToOneChatActivityTest();
  final TemporaryFolder folder = new TemporaryFolder();
  MediaServer media;
  ChatDatabase db;

  @Before
  public void start() throws Exception {
    AppRunner.sdcard(); // where the app's fixed media paths look
    base.start();
    folder.create();
    media = new MediaServer(0, folder.getRoot());
    media.start();
    // the chat socket is open already: from now on the app's HTTP goes to the media stand-in
    System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + media.getPort());
    db = ChatDatabase.getInstance(RuntimeEnvironment.getApplication());
  }

  @After
  public void stop() throws Exception {
    media.stop();
    base.stop();
    folder.delete();
    clearStorage();
  }

  /** Removes what the app wrote to the device's storage, so that every run starts alike. */
  static void clearStorage() throws Exception {
    File written = new File(Environment.getExternalStorageDirectory(), ".QBCHAT");
    if (written.exists())
      try (Stream<Path> files = Files.walk(written.toPath())) {
        files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
      }
  }

  /** A JPEG picture of w by h in file. */
  static File picture(File file, int w, int h) throws Exception {
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    return file;
  }

  /** The file the media stand-in stored under a name that starts with prefix. */
  File stored(String prefix) {
    File[] files = folder.getRoot().listFiles((d, name) -> name.startsWith(prefix));
    return files.length == 1 ? files[0] : null;
  }

  String state(String messageId) {
    Cursor c = db.getMessageById(ChatConstants.userKey("2"), messageId);
    String s = c != null && c.moveToFirst() ? c.getString(c.getColumnIndex("isfailed")) : null;
    if (c != null) c.close();
    return s;
  }

  void touch(int action, float x) {
    base.screen.voiceRecordButton.dispatchTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5, 0));
  }

  /** Binds row at of the chat list, presses its play button and tells whether file plays. */
  boolean plays(int at, File file) {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base.screen, Uri.fromFile(file)),
        new ShadowMediaPlayer.MediaInfo(1500, 0));
    View view = OneToOneChatActivity.chatAdapter.getView(at, null, OneToOneChatActivity.getMessagesList());
    view.findViewById(R.id.button_play).performClick();
    return App.getInstance().getMediaPlayer().isPlaying();
  }

  /** Presses the record button, lets the take hold bytes and 1.5 s, releases it; returns the row. */
  VoiceSenderItem record(byte[] voice) throws Exception {
    touch(MotionEvent.ACTION_DOWN, 5);
    File recorded = OneToOneChatActivity.recordedFile;
    Files.write(recorded.toPath(), voice); // the shadow recorder writes nothing
    ShadowMediaMetadataRetriever.addMetadata(recorded.getAbsolutePath(),
        MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
    touch(MotionEvent.ACTION_UP, 5);
    List<ListEntry> rows = OneToOneChatActivity.chatAdapter.getAllItems();
    VoiceSenderItem row = (VoiceSenderItem) rows.get(rows.size() - 1);
    assertEquals(recorded.getName(), row.getFileName());
    return row;
  }

  @Test
  public void recordedVoiceReachesTheMediaServerStaysPendingAndPlays() throws Exception {
    byte[] voice = "recorded voice".getBytes("UTF-8");
    int rows = OneToOneChatActivity.chatAdapter.getAllItems().size();
    touch(MotionEvent.ACTION_DOWN, 5); // a take dragged left past the slop is dropped
    File dropped = OneToOneChatActivity.recordedFile;
    Files.write(dropped.toPath(), voice);
    touch(MotionEvent.ACTION_MOVE, -500);
    touch(MotionEvent.ACTION_UP, -500);
    assertFalse(dropped.exists());
    assertEquals(rows, OneToOneChatActivity.chatAdapter.getAllItems().size());

    VoiceSenderItem sent = record(voice);
    base.waitFor(() -> folder.getRoot().list().length == 1);
    File stored = folder.getRoot().listFiles()[0];
    assertArrayEquals(voice, Files.readAllBytes(stored.toPath()));
    assertTrue(stored.getName().startsWith("2_1_m4a_"));
    assertTrue(plays(OneToOneChatActivity.chatAdapter.getAllItems().size() - 1, OneToOneChatActivity.recordedFile));

    media.stop(); // a take whose upload can't connect is marked failed
    VoiceSenderItem lost = record(voice);
    base.waitFor(() -> ChatConstants.failedState.equals(state(lost.getChatId())));
    // the stand-in's reply can't say success: the first take stays pending
    assertEquals(ChatConstants.pendingStateKey, state(sent.getChatId()));
  }

  @Test
  public void aPickedImageAndAPickedVideoReachTheMediaServer() throws Exception {
    File photo = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"), 800, 600);
    GroupChatActivityTest.Gallery.path = photo.getPath();
    Robolectric.setupContentProvider(GroupChatActivityTest.Gallery.class, "gallery");
    base.screen.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
    List<ListEntry> rows = OneToOneChatActivity.chatAdapter.getAllItems();
    SenderImageItem image = (SenderImageItem) rows.get(rows.size() - 1);
    base.waitFor(() -> stored("2_1_jpg_") != null);
    // the stand-in holds the resized picture the app wrote
    File resized = new File(Environment.getExternalStorageDirectory(), ".QBCHAT/QBCHAT_IMAGE/SENT/" + image.getImageName());
    assertArrayEquals(Files.readAllBytes(resized.toPath()), Files.readAllBytes(stored("2_1_jpg_").toPath()));

    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
    byte[] clip = "a short clip".getBytes("UTF-8");
    Files.write(video.toPath(), clip);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base.screen, Uri.parse(video.getPath())),
        new ShadowMediaPlayer.MediaInfo(3000, 0));
    GroupChatActivityTest.Gallery.path = video.getPath();
    base.screen.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/2")));
    base.waitFor(() -> stored("2_1_mp4_") != null);
    assertArrayEquals(clip, Files.readAllBytes(stored("2_1_mp4_").toPath()));
  }

  @Test
  public void partnersVoiceAndImageAreDownloadedAndShownAndAMissingImageFails() throws Exception {
    byte[] voice = "bob's voice".getBytes("UTF-8");
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // free space
    Files.write(new File(folder.getRoot(), "1_2_m4a_5f3e-77_ab12_2").toPath(), voice);
    base.bob.socket.send(MessageUrlBuilder.buildEncodedUrlWithRelay(ChatConstants.voiceType, "v1",
        "2026-01-01 10:00:00", "5f3e-77", "1"));
    final File saved = new File(Environment.getExternalStorageDirectory(), ".QBCHAT/QBCHAT_VOICE/5f3e-77");
    base.waitFor(() -> saved.exists() && saved.length() == voice.length);
    assertArrayEquals(voice, Files.readAllBytes(saved.toPath()));
    assertEquals(ChatConstants.STATUS_DOWNLOADED, state("v1"));
    // the partner's row plays the saved file
    List<ListEntry> rows = OneToOneChatActivity.chatAdapter.getAllItems();
    int at = rows.size() - 1;
    assertEquals("v1", ((VoiceMessageItem) rows.get(at)).getRemoteUrl());
    assertTrue(plays(at, saved));

    // a picture the media server holds is saved and drawn in its row
    picture(new File(folder.getRoot(), "1_2_jpg_6a4b-88_ab12_2"), 40, 30);
    base.bob.socket.send(MessageUrlBuilder.buildEncodedUrlWithRelay(ChatConstants.imageType, "i1",
        "2026-01-01 10:00:01", "6a4b-88", "1"));
    base.waitFor(() -> ChatConstants.STATUS_DOWNLOADED.equals(state("i1")));
    // each bind asks the image loader again: one that ran while the file was still being written drew nothing
    base.waitFor(() -> ((ImageView) OneToOneChatActivity.chatAdapter.getView(rows.size() - 1, null,
        OneToOneChatActivity.getMessagesList()).findViewById(R.id.imageView_chat)).getDrawable() != null);

    // an image the media server doesn't hold: its row shows and the message is marked failed
    base.bob.socket.send(MessageUrlBuilder.buildEncodedUrlWithRelay(ChatConstants.imageType, "i2",
        "2026-01-01 10:00:01", "0000-00", "1"));
    base.waitFor(() -> ChatConstants.STATUS_FAILED.equals(state("i2")));
    assertEquals("i2", ((ImageReceiverRow) rows.get(rows.size() - 1)).getSenderName());
  }

  @Test
  public void aPictureThatCannotBeSavedIsMarkedFailed() throws Exception {
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    picture(new File(folder.getRoot(), "1_2_jpg_7c5d-99_ab12_2"), 40, 30);
    // a folder in the file's place makes the write fail
    assertTrue(new File(Environment.getExternalStorageDirectory(), ".QBCHAT/QBCHAT_IMAGE/7c5d-99").mkdirs());
    base.bob.socket.send(MessageUrlBuilder.buildEncodedUrlWithRelay(ChatConstants.imageType, "i3",
        "2026-01-01 10:00:02", "7c5d-99", "1"));
    base.waitFor(() -> ChatConstants.STATUS_FAILED.equals(state("i3")));
  }

  @Test
  public void tappingAReceivedImageWhileNoImageIsStoredOpensNoPager() throws Exception {
    db.ensureUserTable(ChatConstants.userKey("3")); // a partner with no stored messages
    new ImageReceiverRow("a.jpg", "m1", "2026-01-01 10:00:00", "1", "3", "a.jpg", ChatConstants.sentStatus, "", "")
        .loadImages("3", "m1", ChatConstants.imageMessageType);
    assertNull(shadowOf(base.screen).getNextStartedActivity());
  }

  @Test
  public void openingThePagerKeepsTheRowsOwnDate() throws Exception {
    db.insertMessageIntoTable("2", "m0", "2", "1", "b.jpg", ChatConstants.imageMessageType, "", "", ChatConstants.userKey("2"),
        "2026-01-02 11:30:00", "b.jpg", "", "", "", "");
    ImageReceiverRow row = new ImageReceiverRow("a.jpg", "m1", "2026-01-01 10:00:00", "1", "2", "a.jpg", ChatConstants.sentStatus, "", "");
    row.loadImages("2", "m1", ChatConstants.imageMessageType);
    assertEquals("2026-01-01 10:00:00", row.getDate());
  }
}
