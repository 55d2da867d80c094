package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fm.icelink.RTPPacket;
import org.junit.Test;

public class JpegCodecTest {
    @Test
    public void frameCrossesRtpAsJpegAndDecodesToTheSameImage() throws Exception {
        JpegCodec sender = new JpegCodec();
        sender.initialize(CodecUsage.Encoder, null, null, null, null, "JPEG");
        byte[] bgr = new byte[320 * 240 * 3];
        for (int i = 0; i < bgr.length; i += 3) {
            bgr[i] = 10;
            bgr[i + 1] = 40;
            bgr[i + 2] = (byte) 200;
        }
        byte[] jpeg = sender.encode(new VideoBuffer(320, 240, new VideoPlane(bgr)));
        RTPPacket[] packets = sender.packetize(jpeg);
        assertTrue(packets.length > 0);

        JpegCodec receiver = new JpegCodec();
        byte[] joined = null;
        for (RTPPacket packet : packets) {
            assertNull(joined);
            joined = receiver.depacketize(RTPPacket.parseBytes(packet.getBytes()));
        }
        VideoBuffer decoded = receiver.decode(joined);
        assertEquals(320, decoded.getWidth());
        assertEquals(240, decoded.getHeight());
        VideoPlane plane = decoded.getPlane();
        int centre = plane.getIndex() + 120 * plane.getStride() + 160 * 3;
        // Blue, green, red bytes, within JPEG's loss.
        assertEquals(10, plane.getData()[centre] & 0xFF, 12);
        assertEquals(40, plane.getData()[centre + 1] & 0xFF, 12);
        assertEquals(200, plane.getData()[centre + 2] & 0xFF, 12);
    }
}
