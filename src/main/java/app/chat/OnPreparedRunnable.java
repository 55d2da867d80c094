package app.chat;

import android.media.MediaPlayer;

import com.google.android.gms.ads.internal.overlay.zzi;

public class OnPreparedRunnable implements Runnable {
    final zzi overlay;
    final MediaPlayer player;

    public OnPreparedRunnable(zzi overlay, MediaPlayer player) {
        this.overlay = overlay;
        this.player = player;
    }

    @Override
    public void run() {
        if (zzi.ˊ(overlay) != null) {
            zzi.ˊ(overlay).onPrepared(player);
        }
    }
}
