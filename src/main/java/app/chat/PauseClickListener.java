/*
 * Handles the pause button of a voice row, acting only if the clicked view's tag still equals the
 * position this listener was built for. A first press while playing pauses the player and disables
 * pause. A second press, with playing now false, resets the player instead.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;

class PauseClickListener implements View.OnClickListener
{
    final VoiceMessageItem row;
    private final int position;
    
    PauseClickListener(final VoiceMessageItem row, final int position) {
        this.row = row;
        this.position = position;
    }
    
    @Override
    public void onClick(final View view) {
        if (this.position == Integer.parseInt(view.getTag().toString())) {
            if (this.row.playing) {
                if (this.row.player.isPlaying()) {
                    this.row.player.pause();
                    this.row.playEnabled = true;
                    this.row.pauseEnabled = false;
                    this.row.updateButtons(this.row.pauseEnabled, this.row.playEnabled);
                    this.row.playing = false;
                }
            }
            else {
                this.row.player.pause();
                this.row.player.reset();
                this.row.resetPlayButtons();
                ((App)this.row.context.getApplicationContext()).setUnreadCount(-1);
            }
        }
    }
}
