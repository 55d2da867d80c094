package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;

/** Pause button of a sent voice row (twin of PauseClickListener for VoiceSenderItem). */
class VoiceSenderPauseClickListener implements View.OnClickListener {
    final VoiceSenderItem item;
    private final int position;

    VoiceSenderPauseClickListener(VoiceSenderItem item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (position == Integer.parseInt(view.getTag().toString())) {
            // A paused row keeps its player position: flag false makes the next play resume.
            if (item.active) {
                if (item.player.isPlaying()) {
                    item.player.pause();
                    item.enable = true;
                    item.flag = false;
                    item.updateButtons(item.flag, item.enable);
                    item.active = false;
                }
            } else {
                item.player.pause();
                item.player.reset();
                item.resetPlayerStates();
                ((App) item.context.getApplicationContext()).setUnreadCount(-1);
            }
        }
    }
}
