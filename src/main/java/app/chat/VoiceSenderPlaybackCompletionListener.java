package app.chat;

import android.media.MediaPlayer;

import com.welvebex.welvebex.App;

/** End of a sent voice row's playback (twin of CompletionListener for VoiceSenderItem). */
class VoiceSenderPlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final VoiceSenderItem item;

    VoiceSenderPlaybackCompletionListener(VoiceSenderItem item) {
        this.item = item;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.reset();
        ((App) item.context.getApplicationContext()).setUnreadCount(-1);
        item.active = false;
        item.enable = true;
        item.flag = true;
        item.updateButtons(item.flag, item.enable);
    }
}
