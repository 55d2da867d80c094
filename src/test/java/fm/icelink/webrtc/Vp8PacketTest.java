package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fm.icelink.RTPPacket;
import org.junit.Test;

public class Vp8PacketTest {
    @Test
    public void frameSplitsIntoRtpPacketsAndJoinsBackOutOfOrder() {
        byte[] frame = new byte[2500];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i * 7);
        }
        RTPPacket[] packets = new Vp8Padep().packetize(frame, 33);
        assertEquals(3, packets.length);
        for (int i = 0; i < packets.length; i++) {
            assertTrue(packets[i].getPayload().length <= 1050);
            assertEquals(i == 0, Vp8Packet.parseBytes(packets[i].getPayload()).getStartOfPartition());
            assertEquals(i == 2, packets[i].getMarker());
            packets[i].setSequenceNumber(100 + i);
        }
        Vp8Padep receiver = new Vp8Padep();
        assertNull(receiver.depacketize(packets[2]));
        assertNull(receiver.depacketize(packets[0]));
        assertArrayEquals(frame, receiver.depacketize(packets[1]));
    }

    @Test
    public void frameWhoseSequenceNumbersWrapPastZeroIsJoined() {
        byte[] frame = new byte[2500];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i * 3);
        }
        RTPPacket[] packets = new Vp8Padep().packetize(frame, 33);
        Vp8Padep receiver = new Vp8Padep();
        for (int i = 0; i < packets.length; i++) {
            packets[i].setSequenceNumber((65534 + i) & 0xFFFF);
        }
        assertNull(receiver.depacketize(packets[0]));
        assertNull(receiver.depacketize(packets[1]));
        assertArrayEquals(frame, receiver.depacketize(packets[2]));
    }

    @Test
    public void extendedDescriptorIsSkipped() {
        // X and S set; extension with I; 15-bit picture ID; then the payload.
        Vp8Packet packet = Vp8Packet.parseBytes(new byte[] { (byte) 0x90, (byte) 0x80, (byte) 0x81, 0x23, 'x' });
        assertTrue(packet.getStartOfPartition());
        assertArrayEquals(new byte[] { 'x' }, packet.getPayload());
        assertFalse(Vp8Packet.parseBytes(new byte[] { 0x00, 'y' }).getStartOfPartition());
        assertNull(Vp8Packet.parseBytes(new byte[] { (byte) 0x80 }));
    }
}
