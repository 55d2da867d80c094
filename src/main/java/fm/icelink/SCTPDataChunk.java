package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;

/**
 * A DATA chunk (RFC 4960 section 3.3.1): flags U (unordered), B (beginning) and E (ending),
 * TSN, stream identifier, stream sequence number, payload protocol identifier and user data.
 * The sender also keeps its delivery bookkeeping here.
 */
class SCTPDataChunk extends SCTPChunk
{
    private boolean _unordered;
    private boolean _beginning;
    private boolean _ending;
    private long _tsn;
    private int _streamIdentifier;
    private int _streamSequenceNumber;
    private long _payloadProtocolIdentifier;
    private byte[] _userData;

    private boolean _acked;
    private boolean _raised;
    private SendSCTPArgs _sendArgs;
    // -1 until the chunk is first sent.
    private long _transmissionTime = -1;

    public SCTPDataChunk(boolean unordered, boolean beginning, boolean ending, long tsn, int streamIdentifier, int streamSequenceNumber, long payloadProtocolIdentifier, byte[] userData)
    {
        _chunkType = SCTPChunkType.getData();
        _unordered = unordered;
        _beginning = beginning;
        _ending = ending;
        _tsn = tsn;
        _streamIdentifier = streamIdentifier;
        _streamSequenceNumber = streamSequenceNumber;
        _payloadProtocolIdentifier = payloadProtocolIdentifier;
        _userData = userData;
    }

    public boolean getUnordered() { return _unordered; }

    public boolean getBeginning() { return _beginning; }

    public boolean getEnding() { return _ending; }

    public long getTSN() { return _tsn; }

    public int getStreamIdentifier() { return _streamIdentifier; }

    public int getStreamSequenceNumber() { return _streamSequenceNumber; }

    public long getPayloadProtocolIdentifier() { return _payloadProtocolIdentifier; }

    public byte[] getUserData() { return _userData; }

    public boolean getAcked() { return _acked; }

    public void setAcked(boolean value) { _acked = value; }

    public boolean getRaised() { return _raised; }

    public void setRaised(boolean value) { _raised = value; }

    public SendSCTPArgs getSendArgs() { return _sendArgs; }

    public void setSendArgs(SendSCTPArgs value) { _sendArgs = value; }

    public long getTransmissionTime() { return _transmissionTime; }

    public void setTransmissionTime(long value) { _transmissionTime = value; }

    @Override
    public byte[] getBytes()
    {
        ByteWriter writer = new ByteWriter();
        writer.write((byte)getType());
        writer.write((byte)((_unordered ? 4 : 0) | (_beginning ? 2 : 0) | (_ending ? 1 : 0)));
        writer.write(ByteArrays.intToShortBytesBE(16 + _userData.length));
        writer.write(ByteArrays.longToIntBytesBE(_tsn));
        writer.write(ByteArrays.intToShortBytesBE(_streamIdentifier));
        writer.write(ByteArrays.intToShortBytesBE(_streamSequenceNumber));
        writer.write(ByteArrays.longToIntBytesBE(_payloadProtocolIdentifier));
        writer.write(_userData);
        SCTPAuxilary.addPadding(writer);
        return writer.toByteArray();
    }

    /**
     * buffer holds one chunk from its type byte. A chunk shorter than its 16-byte header gives
     * null.
     */
    public static SCTPDataChunk parseBytes(byte[] buffer, ValueHolder lengthRead)
    {
        int length = ByteArrays.readShortAsIntBE(buffer, 2);
        if (length < 16 || buffer.length < length)
        {
            lengthRead.setValue(0);
            return null;
        }
        int flags = buffer[1];
        lengthRead.setValue(length);
        return new SCTPDataChunk((flags & 4) != 0, (flags & 2) != 0, (flags & 1) != 0,
            ByteArrays.readIntAsLongBE(buffer, 4),
            ByteArrays.readShortAsIntBE(buffer, 8),
            ByteArrays.readShortAsIntBE(buffer, 10),
            ByteArrays.readIntAsLongBE(buffer, 12),
            ByteArrays.copyRange(buffer, 16, length - 16));
    }
}
