/*
 * Stops a row's voice playback on a matching click: it pauses and resets the player, clears busy
 * and resets the other rows. A failure, such as pausing a player in the wrong state, is swallowed.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;

class StopPlaybackClickListener implements View.OnClickListener {

    private final int tagIndex;

    final GroupChatMessageItem holder;

    StopPlaybackClickListener(GroupChatMessageItem holder, int tagIndex) {
        this.holder = holder;
        this.tagIndex = tagIndex;
    }

    @Override
    public void onClick(View v) {
        // The tag must parse as an int; a non-numeric tag throws outside the try.
        if (tagIndex == Integer.parseInt(v.getTag().toString())) {
            try {
                holder.mediaPlayer.pause();
                holder.mediaPlayer.reset();
                holder.busy = false;
                holder.resetOtherPlayers();
                App.getInstance().setUnreadCount(-1);
            } catch (Exception e) {
            }
        }
    }
}
