/*
 * Shows a short "Error" toast when playback fails and returns false, so MediaPlayer treats the
 * error as unhandled and goes on to call its completion listener.
 */
package app.chat;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.welvebex.welvebex.activities.VideoPlayer;

/**
 * Listen to errors from video playback.
 */
public class VideoErrorListener implements android.media.MediaPlayer.OnErrorListener {
	final VideoPlayer player;

	public VideoErrorListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Toast.makeText(VideoPlayer.getPlayerContext(player), "Error", Toast.LENGTH_SHORT).show();
		return false;
	}
}
