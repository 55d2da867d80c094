package com.welvebex.welvebex.activities;

import static com.welvebex.welvebex.activities.OneToOneChatActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.ChatDateUtils;
import app.chat.ListRow;
import app.chat.MessageUrlBuilder;
import app.chat.ServerOverride;
import com.welvebex.welvebex.AppRunner;
import stubs.media.MediaServer;

/** Group media: a voice take and a picked image out to the media stand-in, a member's voice and image from it. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatMediaTest {

  final OneToOneChatActivityTest base = new OneToOneChatActivityTest();
  final TemporaryFolder folder = new TemporaryFolder();
  MediaServer media;
  ChatDatabase db;
  GroupChatActivity group;

  @Before
  public void start() throws Exception {
    AppRunner.sdcard(); // where the app's fixed media paths look
    base.start();
    ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // not behind the service's first requests
    folder.create();
    media = new MediaServer(0, folder.getRoot());
    media.start();
    System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + media.getPort());
    db = ChatDatabase.getInstance(RuntimeEnvironment.getApplication());
    db.insertGroup("Team", "", "g-7", "1", "Me", "1,2,3", "1");
    db.ensureConversation("g-7", true);
    group = Robolectric.buildActivity(GroupChatActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("extra_dialogs_id", "g-7")).setup().get();
  }

  @After
  public void stop() throws Exception {
    media.stop();
    base.stop();
    folder.delete();
    ChatMediaTest.clearStorage();
  }

  /** A column of a message in the group's table. */
  String column(String messageId, String name) {
    Cursor c = db.getMessage(ChatConstants.groupKey("g7"), messageId);
    String s = c != null && c.moveToFirst() ? c.getString(c.getColumnIndex(name)) : null;
    if (c != null) c.close();
    return s;
  }

  String lastRowId() {
    return ((ListRow) GroupChatActivity.messageAdapter.getItem(GroupChatActivity.messageAdapter.getCount() - 1)).getMessageid();
  }

  /** Holds the record button while the take gets bytes and 1.5 s, then lets go. */
  void record(byte[] voice) throws Exception {
    touch(MotionEvent.ACTION_DOWN);
    Files.write(GroupChatActivity.audioFile.toPath(), voice); // the shadow recorder writes nothing
    ShadowMediaMetadataRetriever.addMetadata(GroupChatActivity.audioFile.getAbsolutePath(),
        MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
    touch(MotionEvent.ACTION_UP);
  }

  void touch(int action) {
    group.voiceRecordButton.dispatchTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
  }

  @Test
  public void aVoiceTakeAndAPickedImageReachTheMediaServerAndAFailedUploadMarksTheRow() throws Exception {
    byte[] voice = "group voice".getBytes("UTF-8");
    record(voice);
    String take = lastRowId();
    waitFor(() -> folder.getRoot().list().length == 1);
    assertArrayEquals(voice, Files.readAllBytes(folder.getRoot().listFiles()[0].toPath()));
    assertEquals(ChatConstants.groupVoiceType, column(take, "content_type_id"));
    assertEquals(GroupChatActivity.audioFile.getName(), column(take, "content_value"));

    // a picked picture is resized into the group's folder and that file is uploaded
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "g.jpg");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    GroupChatActivityTest.Gallery.path = photo.getPath();
    Robolectric.setupContentProvider(GroupChatActivityTest.Gallery.class, "gallery");
    group.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
    String image = lastRowId();
    waitFor(() -> folder.getRoot().list().length == 2);
    File resized = Files.walk(new File(Environment.getExternalStorageDirectory(), ".QBCHAT/QBCHAT_IMAGE/GROUP_g7").toPath())
        .filter(p -> p.getFileName().toString().equals(column(image, "content_value"))).findFirst().get().toFile();
    File sent = folder.getRoot().listFiles()[0].length() == voice.length ? folder.getRoot().listFiles()[1] : folder.getRoot().listFiles()[0];
    assertArrayEquals(Files.readAllBytes(resized.toPath()), Files.readAllBytes(sent.toPath()));
    assertEquals(ChatConstants.groupImageType, column(image, "content_type_id")); // the type its row shows and resends as

    media.stop(); // a take whose upload can't connect is marked failed
    record(voice);
    String lost = lastRowId();
    waitFor(() -> ChatConstants.statusFailed.equals(column(lost, "isfailed")));
  }

  @Test
  public void aMembersVoiceIsDownloadedIntoTheGroupFolderAndAMissingImageFails() throws Exception {
    byte[] voice = "bob's group voice".getBytes("UTF-8");
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // free space
    Files.write(new File(folder.getRoot(), "2_2_m4a_7a1c-90_ab12_2").toPath(), voice);
    base.bob.socket.send(MessageUrlBuilder.buildEncodedUrlWithPayload("7a1c-90", ChatConstants.groupVoiceType, "gv1",
        ChatDateUtils.currentDateTime(), "g-7", "1"));
    File saved = new File(Environment.getExternalStorageDirectory(), ".QBCHAT/QBCHAT_VOICE/GROUP_g7/7a1c-90");
    waitFor(() -> saved.exists() && saved.length() == voice.length);
    assertArrayEquals(voice, Files.readAllBytes(saved.toPath()));
    waitFor(() -> ChatConstants.GROUP_STATUS_DOWNLOADED.equals(column("gv1", "isfailed")));
    assertEquals("gv1", lastRowId()); // the open screen shows it

    base.bob.socket.send(MessageUrlBuilder.buildEncodedUrlWithPayload("0000-00", ChatConstants.groupImageType, "gi2",
        ChatDateUtils.currentDateTime(), "g-7", "1"));
    waitFor(() -> ChatConstants.STATUS_FAILED.equals(column("gi2", "isfailed")));
  }
}
