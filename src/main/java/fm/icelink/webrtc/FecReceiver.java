package fm.icelink.webrtc;

import java.util.ArrayList;

import app.chat.ByteUtil;
import app.chat.ConsumerChain;

/**
 * Receiver side of RED (RFC 2198) with ULPFEC: unwraps RED packets into media and FEC packets,
 * runs FEC recovery, and hands every media packet, received or rebuilt, to onRecovered.
 */
public class FecReceiver
{
    private FecContext _fec = new FecContext();
    private ConsumerChain<FecRawPacket> _onRecovered;
    private ArrayList<FecReceivedPacket> _receivedPackets = new ArrayList<FecReceivedPacket>();
    private ArrayList<FecRecoveredPacket> _recoveredPackets = new ArrayList<FecRecoveredPacket>();

    public FecReceiver(ConsumerChain<FecRawPacket> onRecovered)
    {
        _onRecovered = onRecovered;
    }

    /**
     * Queues the blocks of one RED packet. incomingRtpPacket gives the RTP header
     * (rtpHeaderLength bytes) and RED header; packet holds the whole packet, from which the
     * blocks are copied. A block whose payload type is fecPayloadType is FEC, any other is media,
     * which gets its own payload type back in the RTP header. False for a RED header that is
     * corrupt or has more than two blocks.
     */
    public boolean addReceivedRedPacket(int rtpHeaderLength, int sequenceNumber, byte[] incomingRtpPacket, byte[] packet, int fecPayloadType)
    {
        int payloadDataLength = packet.length - rtpHeaderLength;
        int redHeaderLength = 1;

        FecReceivedPacket receivedPacket = new FecReceivedPacket();
        receivedPacket.setRaw(new FecRawPacket());

        int payloadType = incomingRtpPacket[rtpHeaderLength] & 0x7F;
        receivedPacket.setIsFec(payloadType == fecPayloadType);
        receivedPacket.setSequenceNumber(sequenceNumber);

        int blockLength = 0;
        if ((incomingRtpPacket[rtpHeaderLength] & 0x80) != 0)
        {
            // F bit set: a second block follows this 4-byte header.
            redHeaderLength = 4;
            int timestampOffset = ByteUtil.readUint16(incomingRtpPacket, rtpHeaderLength + 1) >> 2;
            if (timestampOffset != 0)
            {
                return false; // corrupt payload
            }
            blockLength = ((incomingRtpPacket[rtpHeaderLength + 2] & 0x03) << 8) + (incomingRtpPacket[rtpHeaderLength + 3] & 0xFF);
            if ((incomingRtpPacket[rtpHeaderLength + 4] & 0x80) != 0)
            {
                return false; // more than two blocks
            }
            if (blockLength > payloadDataLength - (redHeaderLength + 1))
            {
                return false; // block longer than the packet
            }
        }

        FecReceivedPacket secondReceivedPacket = null;
        byte[] data = receivedPacket.getRaw().getData();
        if (blockLength > 0)
        {
            // The first block is media, the second FEC.
            redHeaderLength = 5;
            System.arraycopy(packet, 0, data, 0, rtpHeaderLength);
            data[1] = (byte)((data[1] & 0x80) + payloadType);
            System.arraycopy(packet, rtpHeaderLength + redHeaderLength, data, rtpHeaderLength, blockLength);
            receivedPacket.getRaw().setLength(rtpHeaderLength + blockLength);

            secondReceivedPacket = new FecReceivedPacket();
            secondReceivedPacket.setRaw(new FecRawPacket());
            secondReceivedPacket.setIsFec(true);
            secondReceivedPacket.setSequenceNumber(sequenceNumber);
            System.arraycopy(packet, rtpHeaderLength + redHeaderLength + blockLength, secondReceivedPacket.getRaw().getData(), 0, payloadDataLength - redHeaderLength - blockLength);
            secondReceivedPacket.getRaw().setLength(payloadDataLength - redHeaderLength - blockLength);
        }
        else if (receivedPacket.getIsFec())
        {
            // Everything after the RED header.
            System.arraycopy(packet, rtpHeaderLength + redHeaderLength, data, 0, payloadDataLength - redHeaderLength);
            receivedPacket.getRaw().setLength(payloadDataLength - redHeaderLength);
            receivedPacket.setSynchronizationSource(ByteUtil.readUint32(incomingRtpPacket, 8));
        }
        else
        {
            // The RTP header with the media payload type, then the media payload.
            System.arraycopy(packet, 0, data, 0, rtpHeaderLength);
            data[1] = (byte)((data[1] & 0x80) + payloadType);
            System.arraycopy(packet, rtpHeaderLength + redHeaderLength, data, rtpHeaderLength, payloadDataLength - redHeaderLength);
            receivedPacket.getRaw().setLength(rtpHeaderLength + payloadDataLength - redHeaderLength);
        }

        if (receivedPacket.getRaw().getLength() == 0)
        {
            return true;
        }
        _receivedPackets.add(receivedPacket);
        if (secondReceivedPacket != null)
        {
            _receivedPackets.add(secondReceivedPacket);
        }
        return true;
    }

    /**
     * Passes the queued media packet on, runs FEC recovery over the queue, then passes on every
     * rebuilt packet not passed on before.
     */
    public boolean processReceivedFec()
    {
        if (!_receivedPackets.isEmpty())
        {
            if (!_receivedPackets.get(0).getIsFec())
            {
                _onRecovered.invoke(_receivedPackets.get(0).getRaw());
            }
            if (!_fec.decode(_receivedPackets, _recoveredPackets))
            {
                return false;
            }
        }
        for (FecRecoveredPacket recoveredPacket : _recoveredPackets)
        {
            if (!recoveredPacket.getReturned())
            {
                _onRecovered.invoke(recoveredPacket.getRaw());
                recoveredPacket.setReturned(true);
            }
        }
        return true;
    }
}
