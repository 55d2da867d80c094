package fm.icelink;

import app.chat.ByteArrays;

/**
 * A reception report block of an RTCP sender or receiver report (RFC 3550 section 6.4.1), 24
 * bytes. A new block holds -1 in every statistic, which ICEMediaStream reads as "fill in".
 */
public class RTCPReportBlock
{
    private long _synchronizationSource;
    private short _fractionLost = -1;
    private int _cumulativeNumberOfPacketsLost = -1;
    private long _extendedHighestSequenceNumberReceived = -1;
    private long _interarrivalJitter = -1;
    private int _lastSenderReportTimestamp = -1;
    private long _delaySinceLastSenderReport = -1;

    public RTCPReportBlock()
    {
    }

    public static RTCPReportBlock parseBytes(byte[] bytes)
    {
        if (bytes == null || bytes.length < 24)
        {
            return null;
        }
        RTCPReportBlock block = new RTCPReportBlock();
        block.setSynchronizationSource(ByteArrays.readIntAsLongBE(bytes, 0));
        block.setFractionLost((short)(bytes[4] & 0xFF));
        // The cumulative count is a signed 24-bit value.
        block.setCumulativeNumberOfPacketsLost((ByteArrays.readIntBE(bytes, 4) << 8) >> 8);
        block.setExtendedHighestSequenceNumberReceived(ByteArrays.readIntAsLongBE(bytes, 8));
        block.setInterarrivalJitter(ByteArrays.readIntAsLongBE(bytes, 12));
        block.setLastSenderReportTimestamp(ByteArrays.readIntBE(bytes, 16));
        block.setDelaySinceLastSenderReport(ByteArrays.readIntAsLongBE(bytes, 20));
        return block;
    }

    public byte[] getBytes()
    {
        byte[] bytes = new byte[24];
        ByteArrays.copy(ByteArrays.longToIntBytesBE(_synchronizationSource), 0, bytes, 0, 4);
        ByteArrays.copy(ByteArrays.intToBytesBE((_fractionLost << 24) | (_cumulativeNumberOfPacketsLost & 0xFFFFFF)), 0, bytes, 4, 4);
        ByteArrays.copy(ByteArrays.longToIntBytesBE(_extendedHighestSequenceNumberReceived), 0, bytes, 8, 4);
        ByteArrays.copy(ByteArrays.longToIntBytesBE(_interarrivalJitter), 0, bytes, 12, 4);
        ByteArrays.copy(ByteArrays.intToBytesBE(_lastSenderReportTimestamp), 0, bytes, 16, 4);
        ByteArrays.copy(ByteArrays.longToIntBytesBE(_delaySinceLastSenderReport), 0, bytes, 20, 4);
        return bytes;
    }

    /**
     * The fraction lost as a value from 0 to 1 (the field counts in units of 1/256).
     */
    public double getPercentLost()
    {
        return (_fractionLost & 0xFF) / 256.0;
    }

    public int getCumulativeNumberOfPacketsLost() { return _cumulativeNumberOfPacketsLost; }

    public long getDelaySinceLastSenderReport() { return _delaySinceLastSenderReport; }

    public long getExtendedHighestSequenceNumberReceived() { return _extendedHighestSequenceNumberReceived; }

    public short getFractionLost() { return _fractionLost; }

    public long getInterarrivalJitter() { return _interarrivalJitter; }

    public int getLastSenderReportTimestamp() { return _lastSenderReportTimestamp; }

    public long getSynchronizationSource() { return _synchronizationSource; }

    public void setCumulativeNumberOfPacketsLost(int value) { _cumulativeNumberOfPacketsLost = value; }

    public void setDelaySinceLastSenderReport(long value) { _delaySinceLastSenderReport = value; }

    public void setExtendedHighestSequenceNumberReceived(long value) { _extendedHighestSequenceNumberReceived = value; }

    public void setFractionLost(short value) { _fractionLost = value; }

    public void setInterarrivalJitter(long value) { _interarrivalJitter = value; }

    public void setLastSenderReportTimestamp(int value) { _lastSenderReportTimestamp = value; }

    public void setSynchronizationSource(long value) { _synchronizationSource = value; }
}
