package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.Duration;

/**
 * The Stale Cookie Error cause (code 3, RFC 4960 section 3.3.10.3): how far past its lifetime
 * the cookie was, in microseconds.
 */
class SCTPStaleCookieError extends SCTPErrorCause
{
    private Duration _staleness;

    /**
     * staleness is the cookie's lifetime end minus the time it arrived; its size is what is sent.
     */
    public SCTPStaleCookieError(Duration staleness)
    {
        _causeCode = 3;
        _staleness = staleness;
    }

    @Override
    public byte[] getBytes()
    {
        long micros = Math.min(Math.abs(_staleness.getMilliseconds()) * 1000, 0xFFFFFFFFL);
        ByteWriter writer = new ByteWriter();
        writer.write(ByteArrays.intToShortBytesBE(_causeCode));
        writer.write(ByteArrays.intToShortBytesBE(8));
        writer.write(ByteArrays.longToIntBytesBE(micros));
        return writer.toByteArray();
    }
}
