package com.welvebex.welvebex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TemporaryFolder;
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
import app.chat.ServerOverride;
import app.chat.VoiceMessageItem;
import app.chat.VoiceSenderItem;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import stubs.media.MediaServer;

/** Voice messages out to the media stand-in, and media frames from the partner downloaded from it. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

  final OneToOneChatActivityTest base = new OneToOneChatActivityTest();
  final TemporaryFolder folder = new TemporaryFolder();
  MediaServer media;
  ChatDatabase db;

  @Before
  public void start() throws Exception {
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
  public void partnersVoiceIsDownloadedSavedAndPlayedAndAMissingImageFails() throws Exception {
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

    // an image the media server doesn't hold: its row shows and the message is marked failed
    base.bob.socket.send(MessageUrlBuilder.buildEncodedUrlWithRelay(ChatConstants.imageType, "i2",
        "2026-01-01 10:00:01", "0000-00", "1"));
    base.waitFor(() -> ChatConstants.STATUS_FAILED.equals(state("i2")));
    assertEquals("i2", ((ImageReceiverRow) rows.get(rows.size() - 1)).getSenderName());
  }
}
