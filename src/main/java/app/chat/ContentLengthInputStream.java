/*
 * Wraps another stream and forwards every read, skip, mark, reset and close call to it, while
 * available() reports a length fixed at construction.
 */
package app.chat;

import java.io.IOException;
import java.io.InputStream;

public class ContentLengthInputStream extends InputStream {

    private final InputStream stream;
    /**
     * Set once in the constructor; nothing in this class ever decrements it.
     */
    private final int length;

    public ContentLengthInputStream(InputStream stream, int length) {
        this.stream = stream;
        this.length = length;
    }

    /**
     * Returns the constructor's length whatever has been read. For example, with length 1000 and
     * 400 bytes already read, this still answers 1000.
     */
    @Override public int available() {
        return length;
    }

    @Override public void close() throws IOException {
        stream.close();
    }

    @Override public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override public int read() throws IOException {
        return stream.read();
    }

    @Override public int read(byte[] buffer) throws IOException {
        return stream.read(buffer);
    }

    @Override public int read(byte[] buffer, int offset, int count) throws IOException {
        return stream.read(buffer, offset, count);
    }

    @Override public void reset() throws IOException {
        stream.reset();
    }

    @Override public long skip(long byteCount) throws IOException {
        return stream.skip(byteCount);
    }

    @Override public boolean markSupported() {
        return stream.markSupported();
    }
}
