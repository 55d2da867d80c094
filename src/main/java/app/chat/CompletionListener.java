/*
 * Returns a voice row to idle when the player finishes. It resets the player, clears the selected
 * row's outgoing flag, duration and position, stops the progress ticker, enables both buttons and
 * marks the row as not playing. It also sets the application's unread count, used as the playing
 * row's index, to -1.
 */
package app.chat;

import android.media.MediaPlayer;

import com.welvebex.welvebex.App;

class CompletionListener implements MediaPlayer.OnCompletionListener
{
    final VoiceMessageItem row;
    
    CompletionListener(final VoiceMessageItem row) {
        this.row = row;
    }
    
    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        mediaPlayer.reset();
        this.row.selected.setOutgoing(false);
        this.row.selected.setDuration(0.0);
        this.row.selected.setCurrentPosition(0.0);
        ((App)this.row.context.getApplicationContext()).setUnreadCount(-1);
        this.row.handler.removeCallbacks(this.row.progressTicker);
        this.row.playEnabled = true;
        this.row.pauseEnabled = true;
        this.row.updateButtons(this.row.pauseEnabled, this.row.playEnabled);
        this.row.playing = false;
    }
}
