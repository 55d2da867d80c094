package app.chat;

/**
 * One plane of a raw camera or render frame: its bytes, where the plane starts in them, the row
 * stride and the count of bytes.
 */
public class FramePlane {
    private byte[] data;
    private int index;
    private int stride;
    private int length;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        this.data = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public int getStride() {
        return stride;
    }

    public void setStride(int value) {
        this.stride = value;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int value) {
        this.length = value;
    }
}
