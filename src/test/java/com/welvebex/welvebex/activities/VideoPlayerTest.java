package com.welvebex.welvebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.VideoRow;

/** A received video row opens the in-app player on its saved file when nothing else views video. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

  @Test
  public void videoRowOpensThePlayerWhichPlaysTheSavedFile() {
    Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no viewer for ACTION_VIEW
    new VideoRow("clip", "", "2026-01-01 10:00:00", "", "", "c1", "", "", "").openVideo(chat);
    VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(chat).getNextStartedActivity())
        .setup().get();
    VideoView video = VideoPlayer.getVideoView(player);
    assertEquals(Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO/clip.mp4",
        shadowOf(video).getVideoURIString());
    shadowOf(video).getOnPreparedListener().onPrepared(null);
    assertTrue(video.isPlaying());
    assertEquals(View.GONE, VideoPlayer.getProgressBar(player).getVisibility());
  }
}
