package fm.icelink;

import java.util.ArrayList;

import app.chat.ByteArrays;

/**
 * RTCP SR packet (RFC 3550 section 6.4.1): the sender's SSRC, the sender info (NTP timestamp,
 * RTP timestamp, packet count, octet count) and the report blocks.
 */
public class RTCPSrPacket extends RTCPReportPacket
{
    private long _ntpTimestamp;
    private long _rtpTimestamp;
    private long _packetCount;
    private long _octetCount;

    public RTCPSrPacket()
    {
    }

    public RTCPSrPacket(long synchronizationSource)
    {
        super.setSynchronizationSource(synchronizationSource);
    }

    @Override
    protected void deserialize()
    {
        byte[] payload = super.getPayload();
        super.setSynchronizationSource(ByteArrays.readIntAsLongBE(payload, 0));
        setNTPTimestamp(ByteArrays.readLongBE(payload, 4));
        setRTPTimestamp(ByteArrays.readIntAsLongBE(payload, 12));
        setPacketCount(ByteArrays.readIntAsLongBE(payload, 16));
        setOctetCount(ByteArrays.readIntAsLongBE(payload, 20));

        ArrayList<RTCPReportBlock> reportBlocks = new ArrayList<RTCPReportBlock>();
        int offset = 24;
        for (int i = 0; i < super.getFirstByte() && offset + 24 <= payload.length; i++)
        {
            reportBlocks.add(RTCPReportBlock.parseBytes(ByteArrays.copyRange(payload, offset, 24)));
            offset += 24;
        }
        super.setReportBlocks(reportBlocks.toArray(new RTCPReportBlock[0]));
    }

    @Override
    protected void serialize()
    {
        RTCPReportBlock[] reportBlocks = super.getReportBlocks();
        int count = reportBlocks == null ? 0 : reportBlocks.length;
        super.setFirstByte((byte)count);

        byte[] payload = new byte[24 + count * 24];
        ByteArrays.copy(ByteArrays.longToIntBytesBE(super.getSynchronizationSource()), 0, payload, 0, 4);
        ByteArrays.copy(ByteArrays.longToBytesBE(_ntpTimestamp), 0, payload, 4, 8);
        ByteArrays.copy(ByteArrays.longToIntBytesBE(_rtpTimestamp), 0, payload, 12, 4);
        ByteArrays.copy(ByteArrays.longToIntBytesBE(_packetCount), 0, payload, 16, 4);
        ByteArrays.copy(ByteArrays.longToIntBytesBE(_octetCount), 0, payload, 20, 4);
        for (int i = 0; i < count; i++)
        {
            ByteArrays.copy(reportBlocks[i].getBytes(), 0, payload, 24 + i * 24, 24);
        }
        super.setPayload(payload);
    }

    /**
     * The 64-bit NTP timestamp: seconds since 1900 in the high 32 bits, the fraction in the low.
     */
    public long getNTPTimestamp() { return _ntpTimestamp; }

    public long getOctetCount() { return _octetCount; }

    public long getPacketCount() { return _packetCount; }

    public long getRTPTimestamp() { return _rtpTimestamp; }

    public void setNTPTimestamp(long value) { _ntpTimestamp = value; }

    public void setOctetCount(long value) { _octetCount = value; }

    public void setPacketCount(long value) { _packetCount = value; }

    public void setRTPTimestamp(long value) { _rtpTimestamp = value; }
}
