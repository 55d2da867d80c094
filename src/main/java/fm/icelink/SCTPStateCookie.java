package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;

/**
 * The state cookie this side puts in its INIT ACK (RFC 4960 section 5.1.3): what it needs to
 * set up the association when the COOKIE ECHO comes back, with an HMAC-SHA1 over it under a
 * secret key, so the association keeps no state before then.
 */
class SCTPStateCookie
{
    // timestamp 8, my tag 4, peer tag 4, peer rwnd 4, cumulative TSN 4, outbound streams 2
    private static final int DATA_LENGTH = 26;
    private static final int MAC_LENGTH = 20;

    private long _timestamp;
    private long _myVerificationTag;
    private long _peerVerificationTag;
    private long _peerRWND;
    private long _greatestCumulativeTSNReceived;
    private int _numberOfOutboundChannels;
    private byte[] _mac;

    public SCTPStateCookie(long timestamp, long myVerificationTag, long peerVerificationTag, long peerRWND, long greatestCumulativeTSNReceived, int numberOfOutboundChannels, byte[] secretKey)
    {
        _timestamp = timestamp;
        _myVerificationTag = myVerificationTag;
        _peerVerificationTag = peerVerificationTag;
        _peerRWND = peerRWND;
        _greatestCumulativeTSNReceived = greatestCumulativeTSNReceived;
        _numberOfOutboundChannels = numberOfOutboundChannels;
        _mac = Crypto.getHmacSha1(secretKey, getData());
    }

    /**
     * The time the cookie was made, in milliseconds since 1970.
     */
    public long getTimestamp() { return _timestamp; }

    public long getMyVerificationTag() { return _myVerificationTag; }

    public long getPeerVerificationTag() { return _peerVerificationTag; }

    public long getPeerRWND() { return _peerRWND; }

    public long getGreatestCumulativeTSNReceived() { return _greatestCumulativeTSNReceived; }

    public int getNumberOfOutboundChannels() { return _numberOfOutboundChannels; }

    private byte[] getData()
    {
        ByteWriter writer = new ByteWriter();
        writer.write(ByteArrays.longToBytesBE(_timestamp));
        writer.write(ByteArrays.longToIntBytesBE(_myVerificationTag));
        writer.write(ByteArrays.longToIntBytesBE(_peerVerificationTag));
        writer.write(ByteArrays.longToIntBytesBE(_peerRWND));
        writer.write(ByteArrays.longToIntBytesBE(_greatestCumulativeTSNReceived));
        writer.write(ByteArrays.intToShortBytesBE(_numberOfOutboundChannels));
        return writer.toByteArray();
    }

    public byte[] getBytes()
    {
        ByteWriter writer = new ByteWriter();
        writer.write(getData());
        writer.write(_mac);
        return writer.toByteArray();
    }

    /**
     * Returns null when the bytes are too short or the HMAC does not match under key.
     */
    public static SCTPStateCookie parseBytes(byte[] bytes, ValueHolder lengthConsumed, byte[] key)
    {
        lengthConsumed.setValue(0);
        if (bytes == null || bytes.length < DATA_LENGTH + MAC_LENGTH)
        {
            return null;
        }
        SCTPStateCookie cookie = new SCTPStateCookie(
            ByteArrays.readLongBE(bytes, 0),
            ByteArrays.readIntAsLongBE(bytes, 8),
            ByteArrays.readIntAsLongBE(bytes, 12),
            ByteArrays.readIntAsLongBE(bytes, 16),
            ByteArrays.readIntAsLongBE(bytes, 20),
            ByteArrays.readShortAsIntBE(bytes, 24),
            key);
        if (!ByteArrays.arraysEqualConstantTime(cookie._mac, ByteArrays.copyRange(bytes, DATA_LENGTH, MAC_LENGTH)))
        {
            return null;
        }
        lengthConsumed.setValue(DATA_LENGTH + MAC_LENGTH);
        return cookie;
    }
}
