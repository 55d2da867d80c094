package fm.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JitterBufferTest {
    private static JitterBufferPacket packet(int sequenceNumber) {
        RTPPacket rtp = new RTPPacket(new byte[0]);
        rtp.setSequenceNumber(sequenceNumber);
        return new JitterBufferPacket(rtp);
    }

    @Test
    public void releasesInSequenceAndRejectsLateAndDuplicatePackets() {
        JitterBuffer buffer = new JitterBuffer(8);
        for (int sequenceNumber : new int[] { 12, 10, 11, 11 }) {
            assertTrue(buffer.addPacket(packet(sequenceNumber)));
        }
        assertEquals(10, buffer.removePacket().getPacket().getSequenceNumber());
        assertEquals(11, buffer.removePacket().getPacket().getSequenceNumber());
        assertFalse(buffer.addPacket(packet(9)));
        assertEquals(12, buffer.removePacket().getPacket().getSequenceNumber());
    }

    @Test
    public void releasesInSequenceAcrossTheSequenceNumberWrap() {
        JitterBuffer buffer = new JitterBuffer(8);
        for (int sequenceNumber : new int[] { 0, 65535, 1, 65534 }) {
            assertTrue(buffer.addPacket(packet(sequenceNumber)));
        }
        for (int expected : new int[] { 65534, 65535, 0, 1 }) {
            assertEquals(expected, buffer.removePacket().getPacket().getSequenceNumber());
        }
    }
}
