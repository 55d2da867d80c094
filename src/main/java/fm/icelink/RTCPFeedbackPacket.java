package fm.icelink;

import app.chat.ByteArrays;

/**
 * Base of the RTCP feedback packets (RFC 4585 section 6.1): the five-bit header field is the
 * feedback message type, followed by the packet sender's SSRC, the media source's SSRC and the
 * feedback control information.
 */
public abstract class RTCPFeedbackPacket extends RTCPPacket
{
    private long _packetSenderSynchronizationSource;
    private long _mediaSourceSynchronizationSource;
    private byte[] _feedbackControlInformation = new byte[0];

    public RTCPFeedbackPacket(byte feedbackMessageType)
    {
        super.setFirstByte(feedbackMessageType);
    }

    @Override
    protected void deserialize()
    {
        byte[] payload = super.getPayload();
        setPacketSenderSynchronizationSource(ByteArrays.readIntAsLongBE(payload, 0));
        setMediaSourceSynchronizationSource(ByteArrays.readIntAsLongBE(payload, 4));
        setFeedbackControlInformation(ByteArrays.copyFrom(payload, 8));
    }

    @Override
    protected void serialize()
    {
        byte[] fci = _feedbackControlInformation == null ? new byte[0] : _feedbackControlInformation;
        byte[] payload = new byte[8 + fci.length];
        ByteArrays.copy(ByteArrays.longToIntBytesBE(_packetSenderSynchronizationSource), 0, payload, 0, 4);
        ByteArrays.copy(ByteArrays.longToIntBytesBE(_mediaSourceSynchronizationSource), 0, payload, 4, 4);
        ByteArrays.copy(fci, 0, payload, 8, fci.length);
        super.setPayload(payload);
    }

    public byte[] getFeedbackControlInformation() { return _feedbackControlInformation; }

    public long getMediaSourceSynchronizationSource() { return _mediaSourceSynchronizationSource; }

    public long getPacketSenderSynchronizationSource() { return _packetSenderSynchronizationSource; }

    public void setFeedbackControlInformation(byte[] value) { _feedbackControlInformation = value; }

    public void setMediaSourceSynchronizationSource(long value) { _mediaSourceSynchronizationSource = value; }

    public void setPacketSenderSynchronizationSource(long value) { _packetSenderSynchronizationSource = value; }
}
