package fm.icelink.webrtc;

import java.util.ArrayList;

/**
 * Sender side of RED (RFC 2198) with ULPFEC: wraps media packets in RED, collects them over one
 * or more frames and, at a frame end, has the FecContext build FEC packets, which are then taken
 * one at a time as RED packets.
 */
public class FecProducer
{
    private static final int RED_FOR_FEC_HEADER_LENGTH = 1;
    /** Above this protection factor, wait for more media packets before generating. */
    private static final int HIGH_PROTECTION_THRESHOLD = 80;
    private static final int MINIMUM_MEDIA_PACKETS = 4;
    /** Overhead (Q8) allowed above the requested rate before waiting for more packets. */
    private static final int MAX_EXCESS_OVERHEAD = 50;

    private FecContext _fec;
    private ArrayList<FecRawPacket> _mediaPackets = new ArrayList<FecRawPacket>();
    private ArrayList<FecRawPacket> _fecPackets = new ArrayList<FecRawPacket>();
    private int _numFrames;
    private boolean _incompleteFrame;
    private int _numFirstPartition;
    private int _minimumMediaPackets = 1;
    private FecProtectionParameters _params = new FecProtectionParameters();
    private FecProtectionParameters _newParams = new FecProtectionParameters();

    public FecProducer(FecContext fec)
    {
        _fec = fec;
    }

    /**
     * The parameters apply from the next group of media packets. numFirstPartition packets (at
     * most 48) get unequal protection when the parameters ask for it.
     */
    public void setFecParameters(FecProtectionParameters params, int numFirstPartition)
    {
        if (numFirstPartition > FecContext.MAX_MEDIA_PACKETS)
        {
            numFirstPartition = FecContext.MAX_MEDIA_PACKETS;
        }
        _newParams = params;
        _numFirstPartition = numFirstPartition;
        _minimumMediaPackets = params.getFecRate() > HIGH_PROTECTION_THRESHOLD ? MINIMUM_MEDIA_PACKETS : 1;
    }

    /**
     * A RED packet wrapping one RTP packet: its header with the RED payload type, the RED header
     * holding the packet's own payload type, then its payload of payloadLength bytes.
     */
    public FecRedPacket buildRedPacket(byte[] data, int payloadLength, int rtpHeaderLength, int redPayloadType)
    {
        FecRedPacket redPacket = new FecRedPacket(payloadLength + RED_FOR_FEC_HEADER_LENGTH + rtpHeaderLength);
        int payloadType = data[1] & 0x7F;
        redPacket.createHeader(data, rtpHeaderLength, redPayloadType, payloadType);
        redPacket.assignPayload(data, rtpHeaderLength, payloadLength);
        return redPacket;
    }

    /**
     * Adds a media packet (rtpHeaderLength + payloadLength bytes of data). At the end of a frame
     * (marker bit) FEC is generated once maxFecFrames frames are in, or sooner when the FEC
     * overhead is near the requested rate and enough packets are in. False if generating failed.
     */
    public boolean addRtpPacketAndGenerateFec(byte[] data, int payloadLength, int rtpHeaderLength)
    {
        if (_mediaPackets.isEmpty())
        {
            _params = _newParams;
        }
        _incompleteFrame = true;
        boolean markerBit = (data[1] & 0x80) != 0;
        if (_mediaPackets.size() < FecContext.MAX_MEDIA_PACKETS)
        {
            FecRawPacket packet = new FecRawPacket();
            packet.setLength(payloadLength + rtpHeaderLength);
            System.arraycopy(data, 0, packet.getData(), 0, packet.getLength());
            _mediaPackets.add(packet);
        }
        if (markerBit)
        {
            _numFrames++;
            _incompleteFrame = false;
        }
        if (!_incompleteFrame && (_numFrames == _params.getMaxFecFrames() || (excessOverheadBelowMax() && minimumMediaPacketsReached())))
        {
            boolean result = _fec.generate(_mediaPackets, _params.getFecRate(), _numFirstPartition, _params.getUseUepProtection(), _params.getFecMaskType(), _fecPackets);
            if (_fecPackets.isEmpty())
            {
                _numFrames = 0;
                _mediaPackets.clear();
            }
            return result;
        }
        return true;
    }

    private boolean excessOverheadBelowMax()
    {
        return overhead() - _params.getFecRate() < MAX_EXCESS_OVERHEAD;
    }

    private boolean minimumMediaPacketsReached()
    {
        float averagePacketsPerFrame = (float)_mediaPackets.size() / _numFrames;
        if (averagePacketsPerFrame < 2.0f)
        {
            return _mediaPackets.size() >= _minimumMediaPackets;
        }
        // More packets a frame: one more is needed.
        return _mediaPackets.size() >= _minimumMediaPackets + 1;
    }

    /**
     * FEC packets per media packet for the current rate, in Q8.
     */
    private int overhead()
    {
        int numFecPackets = FecContext.getNumberOfFecPackets(_mediaPackets.size(), _params.getFecRate());
        return (numFecPackets << 8) / _mediaPackets.size();
    }

    public boolean getFecAvailable()
    {
        return !_fecPackets.isEmpty();
    }

    /**
     * The next FEC packet as a RED packet, or null if there is none. It takes the RTP header of
     * the last media packet with the marker bit cleared and the given sequence number. After the
     * last one the producer starts a new group.
     */
    public FecRedPacket getFecPacket(int redPayloadType, int fecPayloadType, int sequenceNumber, int rtpHeaderLength)
    {
        if (_fecPackets.isEmpty())
        {
            return null;
        }
        FecRawPacket packetToSend = _fecPackets.remove(0);
        FecRawPacket lastMediaPacket = _mediaPackets.get(_mediaPackets.size() - 1);
        FecRedPacket redPacket = new FecRedPacket(packetToSend.getLength() + RED_FOR_FEC_HEADER_LENGTH + rtpHeaderLength);
        redPacket.createHeader(lastMediaPacket.getData(), rtpHeaderLength, redPayloadType, fecPayloadType);
        redPacket.setSequenceNumber(sequenceNumber);
        redPacket.clearMarkerBit();
        redPacket.assignPayload(packetToSend.getData(), 0, packetToSend.getLength());
        if (_fecPackets.isEmpty())
        {
            _mediaPackets.clear();
            _numFrames = 0;
        }
        return redPacket;
    }
}
