/*
 * Stops playback when the clicked view's tag matches the bound position. It pauses and resets the
 * player, removes the ticker, restores the previous row's buttons and sets the playing-row index
 * to -1.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;

class StopClickListener implements View.OnClickListener
{
    final VoiceMessageItem row;
    private final int position;
    
    StopClickListener(final VoiceMessageItem row, final int position) {
        this.row = row;
        this.position = position;
    }
    
    @Override
    public void onClick(final View view) {
        if (this.position == Integer.parseInt(view.getTag().toString())) {
            // Any exception is ignored, and the steps after the one that threw do not run.
            try {
                this.row.player.pause();
                this.row.player.reset();
                this.row.handler.removeCallbacks(this.row.progressTicker);
                this.row.playing = false;
                this.row.resetPlayButtons();
                ((App)this.row.context.getApplicationContext()).setUnreadCount(-1);
            }
            catch (Exception ex) {}
        }
    }
}
