package app.chat;

import android.graphics.Rect;

/**
 * How a frame fits a view on Android; the values are those of fm.icelink.webrtc.LayoutScale.
 */
public enum RenderConfig {
    Stretch(1),
    Contain(2),
    Cover(3);

    private final int value;

    RenderConfig(int value) {
        this.value = value;
    }

    /**
     * The config with the given LayoutScale value; Contain for a value none has.
     */
    public static RenderConfig fromScale(int value) {
        for (RenderConfig config : values()) {
            if (config.value == value) {
                return config;
            }
        }
        return Contain;
    }

    /**
     * Where a frameWidth x frameHeight frame goes inside a width x height view: whole and centred
     * for Contain, filling and centred (cropped) for Cover, the whole view for Stretch.
     */
    public static Rect computeRect(RenderConfig config, int width, int height, int frameWidth, int frameHeight) {
        if (config == Stretch) {
            return new Rect(0, 0, width, height);
        }
        double sx = (double) width / frameWidth;
        double sy = (double) height / frameHeight;
        double s = (config == Cover) ? Math.max(sx, sy) : Math.min(sx, sy);
        int w = (int) Math.round(frameWidth * s);
        int h = (int) Math.round(frameHeight * s);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
