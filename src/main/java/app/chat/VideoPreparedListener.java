/*
 * Once the player reports the video prepared, hides the progress bar and starts playback through
 * VideoPlayer's static accessors; starting before this callback would act on an unprepared player.
 */
package app.chat;

import android.media.MediaPlayer;
import android.view.View;

import com.welvebex.welvebex.activities.VideoPlayer;

/**
 * Listen for video playback preparation events.
 */
public class VideoPreparedListener implements android.media.MediaPlayer.OnPreparedListener {
	final VideoPlayer player;

	public VideoPreparedListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		VideoPlayer.getProgressBar(player).setVisibility(View.GONE);  
		VideoPlayer.getVideoView(player).start();
	}
}
