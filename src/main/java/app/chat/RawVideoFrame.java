package app.chat;

/**
 * A raw camera or render frame: its size, its planes and the clockwise rotation, in degrees, it
 * must be shown with.
 */
public class RawVideoFrame {
    private int width;
    private int height;
    private int rotation;
    private FramePlane[] planes;

    public int getWidth() {
        return width;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int value) {
        this.rotation = value;
    }

    public FramePlane[] getPlanes() {
        return planes;
    }

    public void setPlanes(FramePlane[] value) {
        this.planes = value;
    }
}
