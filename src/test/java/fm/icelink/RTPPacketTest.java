package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.chat.ByteArrays;
import org.junit.Test;

public class RTPPacketTest {
    @Test
    public void rtpPacketEncodesAndDecodes() {
        RTPPacket packet = new RTPPacket(new byte[] { 1, 2, 3 });
        packet.setMarker(true);
        packet.setPayloadType((byte) 111);
        packet.setSequenceNumber(65535);
        packet.setTimestamp(0xFFFFFFF0L);
        packet.setSynchronizationSource(0xCAFEBABEL);
        byte[] bytes = packet.getBytes();
        assertEquals("80efffff fffffff0 cafebabe 010203".replace(" ", ""), ByteArrays.toHex(bytes));

        RTPPacket parsed = RTPPacket.parseBytes(bytes);
        assertTrue(parsed.getMarker());
        assertEquals(111, parsed.getPayloadType());
        assertEquals(65535, parsed.getSequenceNumber());
        assertEquals(0xFFFFFFF0L, parsed.getTimestamp());
        assertEquals(0xCAFEBABEL, parsed.getSynchronizationSource());
        assertArrayEquals(new byte[] { 1, 2, 3 }, parsed.getPayload());
        assertEquals(4, RTPPacket.getSequenceNumberDelta(2, 65534));
        assertEquals(-4, RTPPacket.getSequenceNumberDelta(65534, 2));
    }

    @Test
    public void rtpParseSkipsCsrcsExtensionAndPaddingAndRejectsShortInput() {
        // One CSRC, a one-word extension and two octets of padding around a one-byte payload.
        byte[] bytes = ByteArrays.fromHex("b1000001 00000002 00000003 00000004 bede0001 aabbccdd 55 0000 03".replace(" ", ""));
        RTPPacket parsed = RTPPacket.parseBytes(bytes);
        assertArrayEquals(new long[] { 4 }, parsed.getContributingSources());
        assertArrayEquals(new byte[] { 0x55 }, parsed.getPayload());
        assertEquals("91000001000000020000000300000004bede0001aabbccdd55", ByteArrays.toHex(parsed.getBytes()));
        assertNull(RTPPacket.parseBytes(new byte[11]));
    }

    @Test
    public void compoundRtcpEncodesAndDecodes() throws Exception {
        RTCPSrPacket sr = new RTCPSrPacket(0x11111111L);
        sr.setNTPTimestamp(0x0123456789ABCDEFL);
        sr.setRTPTimestamp(160);
        sr.setPacketCount(2);
        sr.setOctetCount(320);
        RTCPReportBlock block = new RTCPReportBlock();
        block.setSynchronizationSource(0x22222222L);
        block.setFractionLost((short) 64);
        block.setCumulativeNumberOfPacketsLost(-3);
        block.setExtendedHighestSequenceNumberReceived(70000);
        block.setInterarrivalJitter(12);
        block.setLastSenderReportTimestamp(0x456789AB);
        block.setDelaySinceLastSenderReport(65536);
        sr.setReportBlock(block);

        RTCPSdesPacket sdes = new RTCPSdesPacket();
        RTCPSourceDescriptionChunk chunk = new RTCPSourceDescriptionChunk();
        chunk.setSynchronizationSource(0x11111111L);
        RTCPSourceDescriptionItem cname = new RTCPSourceDescriptionItem();
        cname.setType((byte) 1);
        cname.setText("me");
        chunk.setSourceDescriptionItems(new RTCPSourceDescriptionItem[] { cname });
        sdes.setSourceDescriptionChunks(new RTCPSourceDescriptionChunk[] { chunk });

        RTCPPliPacket pli = new RTCPPliPacket();
        pli.setPacketSenderSynchronizationSource(0x11111111L);
        pli.setMediaSourceSynchronizationSource(0x22222222L);
        RTCPByePacket bye = new RTCPByePacket(new long[] { 0x11111111L });
        bye.setReasonForLeaving("done");

        byte[] bytes = RTCPPacket.getBytesMultiple(new RTCPPacket[] { sr, sdes, pli, bye });
        assertEquals("81c8000c", ByteArrays.toHex(ByteArrays.copyRange(bytes, 0, 4)));
        RTCPPacket[] parsed = RTCPPacket.parseBytes(bytes);
        assertEquals(4, parsed.length);

        RTCPSrPacket sr2 = (RTCPSrPacket) parsed[0];
        assertEquals(0x0123456789ABCDEFL, sr2.getNTPTimestamp());
        assertEquals(320, sr2.getOctetCount());
        RTCPReportBlock block2 = sr2.getReportBlock();
        assertEquals(0.25, block2.getPercentLost(), 0);
        assertEquals(-3, block2.getCumulativeNumberOfPacketsLost());
        assertEquals(70000, block2.getExtendedHighestSequenceNumberReceived());
        assertEquals(0x456789AB, block2.getLastSenderReportTimestamp());
        assertEquals(65536, block2.getDelaySinceLastSenderReport());

        assertEquals("me", ((RTCPSdesPacket) parsed[1]).getSourceDescriptionChunks()[0].getSourceDescriptionItems()[0].getText());
        assertEquals(0x22222222L, ((RTCPPliPacket) parsed[2]).getMediaSourceSynchronizationSource());
        assertEquals("done", ((RTCPByePacket) parsed[3]).getReasonForLeaving());
        assertArrayEquals(new long[] { 0x11111111L }, ((RTCPByePacket) parsed[3]).getSynchronizationAndContributingSources());
    }

    @Test
    public void receiverReportAndUnknownTypesParse() throws Exception {
        RTCPRrPacket rr = new RTCPRrPacket(5);
        rr.setReportBlocks(new RTCPReportBlock[] { new RTCPReportBlock(), new RTCPReportBlock() });
        // An XR packet (type 207) between them is skipped.
        byte[] bytes = ByteArrays.fromHex(ByteArrays.toHex(rr.getBytes()) + "80cf000100000009" + ByteArrays.toHex(new RTCPPliPacket().getBytes()));
        RTCPPacket[] parsed = RTCPPacket.parseBytes(bytes);
        assertEquals(2, parsed.length);
        assertEquals(5, ((RTCPRrPacket) parsed[0]).getSynchronizationSource());
        assertEquals(2, ((RTCPRrPacket) parsed[0]).getReportBlocks().length);
        assertTrue(parsed[1] instanceof RTCPPliPacket);
    }

    @Test
    public void ntpTimestampCountsFrom1900() {
        assertEquals(2208988800L << 32 | 0x80000000L, NetworkTimeProtocol.dateTimeToNTP(new java.util.Date(500)));
    }
}
