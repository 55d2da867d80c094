package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import app.chat.ConsumerChain;
import fm.icelink.RTPPacket;

public class FecTest
{
    @Test
    public void fecContextRunsPass() throws Exception
    {
        FecContextTest.runAll();
    }

    @Test
    public void fecProducerRunsPass() throws Exception
    {
        FecProducerTest.runAll();
    }

    /**
     * Sender to receiver through RED: a frame of four packets with one FEC packet per media
     * packet; the third media packet is lost and comes back, rebuilt, from the receiver.
     */
    @Test
    public void receiverRebuildsLostPacketFromRedStream() throws Exception
    {
        FecProducer producer = new FecProducer(new FecContext());
        FecProtectionParameters params = new FecProtectionParameters();
        params.setFecRate(255);
        params.setMaxFecFrames(1);
        params.setFecMaskType(FecMaskType.Random);
        producer.setFecParameters(params, 0);

        final ArrayList<byte[]> delivered = new ArrayList<byte[]>();
        FecReceiver receiver = new FecReceiver(new ConsumerChain<FecRawPacket>()
        {
            @Override
            public void invoke(FecRawPacket packet)
            {
                delivered.add(Arrays.copyOf(packet.getData(), packet.getLength()));
            }
        });

        int headerLength = RTPPacket.getHeaderLength();
        FrameGenerator generator = new FrameGenerator();
        generator.newFrame(4);
        ArrayList<byte[]> media = new ArrayList<byte[]>();
        ArrayList<FecRedPacket> sent = new ArrayList<FecRedPacket>();
        for (int i = 0; i < 4; i++)
        {
            FecRtpPacket packet = generator.nextPacket(i, 20 + i);
            media.add(Arrays.copyOf(packet.getData(), packet.getLength()));
            sent.add(producer.buildRedPacket(packet.getData(), packet.getLength() - headerLength, headerLength, 97));
            producer.addRtpPacketAndGenerateFec(packet.getData(), packet.getLength() - headerLength, headerLength);
        }
        while (producer.getFecAvailable())
        {
            sent.add(producer.getFecPacket(97, 96, generator.nextSeqNum(), headerLength));
        }
        assertEquals(8, sent.size());

        for (int i = 0; i < sent.size(); i++)
        {
            if (i == 2)
            {
                continue; // lost
            }
            byte[] bytes = Arrays.copyOf(sent.get(i).getData(), sent.get(i).getLength());
            receiver.addReceivedRedPacket(headerLength, FrameGenerator.getRtpSequenceNumber(bytes), bytes, bytes.clone(), 96);
            receiver.processReceivedFec();
        }

        assertEquals(4, delivered.size());
        assertArrayEquals(media.get(2), delivered.get(3));
    }

    /**
     * An FEC packet whose protection length runs past the packet buffer rebuilds nothing, and
     * decoding goes on without it.
     */
    @Test
    public void fecPacketWithOverlongProtectionLengthIsDropped() throws Exception
    {
        FrameGenerator generator = new FrameGenerator();
        generator.newFrame(2);
        ArrayList<FecRawPacket> media = new ArrayList<FecRawPacket>();
        media.add(generator.nextPacket(0, 20));
        media.add(generator.nextPacket(1, 20));
        FecContext fec = new FecContext();
        ArrayList<FecRawPacket> fecPackets = new ArrayList<FecRawPacket>();
        fec.generate(media, 128, 0, false, FecMaskType.Random, fecPackets);
        fecPackets.get(0).getData()[10] = (byte)0x07; // protection length 2000
        fecPackets.get(0).getData()[11] = (byte)0xD0;

        ArrayList<FecReceivedPacket> received = new ArrayList<FecReceivedPacket>();
        FecReceivedPacket first = new FecReceivedPacket();
        first.setRaw(media.get(0));
        first.setSequenceNumber(0);
        received.add(first);
        FecReceivedPacket fecPacket = new FecReceivedPacket();
        fecPacket.setRaw(fecPackets.get(0));
        fecPacket.setIsFec(true);
        fecPacket.setSequenceNumber(2);
        received.add(fecPacket);
        ArrayList<FecRecoveredPacket> recovered = new ArrayList<FecRecoveredPacket>();

        assertEquals(true, fec.decode(received, recovered));
        assertEquals(1, recovered.size());
    }

    /**
     * A RED packet whose first block length fills the payload after the 4-byte header leaves no
     * room for the final 1-byte header, so it is refused as corrupt.
     */
    @Test
    public void redPacketWithBlockLengthPastFinalHeaderIsRefused() throws Exception
    {
        FecReceiver receiver = new FecReceiver(new ConsumerChain<FecRawPacket>()
        {
            @Override
            public void invoke(FecRawPacket packet)
            {
            }
        });
        int headerLength = RTPPacket.getHeaderLength();
        byte[] bytes = new byte[headerLength + 20];
        bytes[headerLength] = (byte)(0x80 | 96); // F bit, media payload type 96
        bytes[headerLength + 3] = 16; // block length: payload length minus 4
        bytes[headerLength + 4] = 97; // final header

        assertEquals(false, receiver.addReceivedRedPacket(headerLength, 1, bytes, bytes.clone(), 97));
    }
}
