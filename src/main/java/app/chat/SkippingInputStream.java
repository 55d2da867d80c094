/*
 * Filter whose skip keeps going until the requested count has been skipped or the stream ends.
 */
package app.chat;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkippingInputStream extends FilterInputStream {

    public SkippingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = 0L;
        while (skipped < byteCount) {
            long bytes = in.skip(byteCount - skipped);
            // A zero skip can mean either a stall or the end of the stream, so one byte is read to
            // tell the two apart.
            if (bytes == 0L) {
                int b = read();
                if (b < 0) {
                    break; // we reached EOF
                } else {
                    bytes = 1; // we read one byte
                }
            }
            skipped += bytes;
        }
        return skipped;
    }
}
