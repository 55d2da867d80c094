package app.chat;

/**
 * Holds a captured byte array, the index and count of valid bytes in it, and a timestamp.
 */
public class CapturedBuffer {
    private byte[] buffer;
    private int index;
    private int length;
    private int timestamp;

    public byte[] getBuffer() {
        return buffer;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public int getLength() {
        return length;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setBuffer(byte[] value) {
        this.buffer = value;
    }

    public void setLength(int value) {
        this.length = value;
    }

    public void setTimestamp(int value) {
        this.timestamp = value;
    }
}
