package fm.icelink;

import app.chat.ByteArrays;
import app.chat.Utf8Codec;

/**
 * RTCP BYE packet (RFC 3550 section 6.6): the sources that leave and an optional reason.
 */
public class RTCPByePacket extends RTCPPacket
{
    private long[] _synchronizationAndContributingSources;
    private String _reasonForLeaving;

    public RTCPByePacket()
    {
    }

    public RTCPByePacket(long[] synchronizationAndContributingSources)
    {
        _synchronizationAndContributingSources = synchronizationAndContributingSources;
    }

    @Override
    protected void deserialize()
    {
        byte[] payload = super.getPayload();
        int count = super.getFirstByte();
        long[] sources = new long[count];
        for (int i = 0; i < count; i++)
        {
            sources[i] = ByteArrays.readIntAsLongBE(payload, i * 4);
        }
        setSynchronizationAndContributingSources(sources);

        int offset = count * 4;
        if (offset < payload.length)
        {
            int length = payload[offset] & 0xFF;
            if (offset + 1 + length <= payload.length)
            {
                setReasonForLeaving(Utf8Codec.create().decode(payload, offset + 1, length));
            }
        }
    }

    @Override
    protected void serialize() throws Exception
    {
        long[] sources = _synchronizationAndContributingSources == null ? new long[0] : _synchronizationAndContributingSources;
        super.setFirstByte((byte)sources.length);

        byte[] reason = _reasonForLeaving == null ? new byte[0] : Utf8Codec.create().encode(_reasonForLeaving);
        if (reason.length > 255)
        {
            throw new Exception("Cannot serialize an RTCP BYE reason with more than 255 bytes of text.");
        }
        int length = sources.length * 4 + (_reasonForLeaving == null ? 0 : 1 + reason.length);
        byte[] payload = new byte[((length + 3) / 4) * 4];
        for (int i = 0; i < sources.length; i++)
        {
            ByteArrays.copy(ByteArrays.longToIntBytesBE(sources[i]), 0, payload, i * 4, 4);
        }
        if (_reasonForLeaving != null)
        {
            payload[sources.length * 4] = (byte)reason.length;
            ByteArrays.copy(reason, 0, payload, sources.length * 4 + 1, reason.length);
        }
        super.setPayload(payload);
    }

    public String getReasonForLeaving() { return _reasonForLeaving; }

    public long[] getSynchronizationAndContributingSources() { return _synchronizationAndContributingSources; }

    public void setReasonForLeaving(String value) { _reasonForLeaving = value; }

    public void setSynchronizationAndContributingSources(long[] value) { _synchronizationAndContributingSources = value; }
}
