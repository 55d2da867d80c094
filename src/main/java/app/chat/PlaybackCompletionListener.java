/*
 * When a row's voice clip ends, resets the player, sets the row's position and duration to zero,
 * refreshes the play buttons and clears busy, so the next click starts afresh.
 */
package app.chat;

import android.media.MediaPlayer;

import com.welvebex.welvebex.App;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final GroupChatMessageItem holder;

    PlaybackCompletionListener(GroupChatMessageItem holder) {
        this.holder = holder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.reset();
        holder.currentMessage.setPlaying(false);
        holder.currentMessage.setDuration(0.0d);
        holder.currentMessage.setCurrentPosition(0.0d);
        holder.playEnabled = true;
        holder.playing = true;
        holder.updateVoiceButtons(holder.playing, holder.playEnabled);
        App.getInstance().setUnreadCount(-1);
        holder.busy = false;
    }
}
