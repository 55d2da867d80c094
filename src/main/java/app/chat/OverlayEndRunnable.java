package app.chat;

import com.google.android.gms.ads.internal.overlay.zzi;

public class OverlayEndRunnable implements Runnable {
    final zzi overlay;

    public OverlayEndRunnable(zzi overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        if (zzi.ˊ(overlay) != null) {
            zzi.ˊ(overlay).zzeF();
        }
    }
}
