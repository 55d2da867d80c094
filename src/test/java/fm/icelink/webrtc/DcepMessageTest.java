package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DcepMessageTest {
    @Test
    public void openAndAckHaveTheRfc8832WireForm() {
        byte[] open = new WebRTCDCEPDataChannelOpen(ReliableChannelType.getDataChannelReliableUnordered(), "chat", "p1").getBytes();
        assertArrayEquals(new byte[] { 3, (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 4, 0, 2, 'c', 'h', 'a', 't', 'p', '1' }, open);
        assertArrayEquals(new byte[] { 2 }, new WebRTCDCEPDataChannelAck().getBytes());

        // Parsing from an offset, as the manager does with SCTP payloads.
        byte[] framed = new byte[open.length + 1];
        System.arraycopy(open, 0, framed, 1, open.length);
        WebRTCDCEPMessage parsed = WebRTCDCEPMessage.parseBytes(framed, 1);
        assertTrue(parsed instanceof WebRTCDCEPDataChannelOpen);
        assertArrayEquals(open, parsed.getBytes());
        assertTrue(WebRTCDCEPMessage.parseBytes(new byte[] { 2 }, 0) instanceof WebRTCDCEPDataChannelAck);
    }

    @Test
    public void truncatedOrUnknownMessagesParseToNull() {
        // The label length says 4 but only 2 label bytes follow.
        assertNull(WebRTCDCEPMessage.parseBytes(new byte[] { 3, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 'c', 'h' }, 0));
        assertNull(WebRTCDCEPMessage.parseBytes(new byte[] { 9 }, 0));
        assertNull(WebRTCDCEPMessage.parseBytes(new byte[] { 2 }, 1));
    }
}
