package app.chat;

/**
 * Holds a captured byte array, the count of valid bytes in it, and a timestamp.
 */
public class CapturedBuffer {
    private byte[] buffer;
    private int length;
    private int timestamp;

    public byte[] getBuffer() {
        return buffer;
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
