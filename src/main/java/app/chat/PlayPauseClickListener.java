/*
 * Pauses voice playback for one row when its button is clicked while the row is busy and playing.
 * When the row is not busy, the click instead stops and resets the player and the other rows.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;

class PlayPauseClickListener implements View.OnClickListener {

    final GroupChatMessageItem holder;

    private final int tagIndex;

    PlayPauseClickListener(GroupChatMessageItem holder, int tagIndex) {
        this.holder = holder;
        this.tagIndex = tagIndex;
    }

    @Override
    public void onClick(View v) {
        if (tagIndex == Integer.parseInt(v.getTag().toString())) {
            // While the row is busy but not playing, the click does nothing.
            if (holder.busy) {
                if (holder.mediaPlayer.isPlaying()) {
                    holder.mediaPlayer.pause();
                    holder.playEnabled = true;
                    holder.playing = false;

                    // Refreshes the buttons from the new flags, so play is offered again.
                    holder.updateVoiceButtons(holder.playing, holder.playEnabled);

                    holder.busy = false;
                }
            } else {
                holder.mediaPlayer.pause();
                holder.mediaPlayer.reset();
                holder.resetOtherPlayers();
                App.getInstance().setUnreadCount(-1);
            }
        }
    }
}
