package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In the host's sandbox, as the call tests: a JVM binds jvpx's natives to one class loader only. */
@RunWith(RobolectricTestRunner.class)
public class Vp8EncoderTest {
    private static final int W = 64, H = 48;

    private static byte[] gradient() {
        byte[] frame = new byte[W * H * 3];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int i = (y * W + x) * 3;
                frame[i] = (byte) (x * 4);
                frame[i + 1] = (byte) (y * 5);
                frame[i + 2] = (byte) 100;
            }
        }
        return frame;
    }

    @Test
    public void decodedFrameIsCloseToTheEncodedOne() {
        byte[] frame = gradient();
        byte[] encoded = new Vp8Encoder().encode(W, H, 0, new byte[][] {frame}, new int[] {W * 3}, new int[] {0}, new int[] {frame.length}, 0);

        Vp8Decoder decoder = new Vp8Decoder();
        assertTrue(decoder.needsKeyFrame());
        int[] width = new int[1], height = new int[1], count = new int[1], strides = new int[4], indexes = new int[4], lengths = new int[4];
        byte[][] planes = new byte[4][];
        assertTrue(decoder.decode(encoded, width, height, count, planes, strides, indexes, lengths, 0));
        assertFalse(decoder.needsKeyFrame());
        assertEquals(W, width[0]);
        assertEquals(H, height[0]);
        assertEquals(W * 3, strides[0]);

        long error = 0;
        for (int i = 0; i < frame.length; i++) {
            error += Math.abs((frame[i] & 0xff) - (planes[0][i] & 0xff));
        }
        assertTrue("mean error " + error / (double) frame.length, error / (double) frame.length < 8);
    }

    @Test
    public void aCorruptFrameAsksForAKeyFrame() {
        Vp8Decoder decoder = new Vp8Decoder();
        decoder.setNeedsKeyFrame(false);
        byte[][] planes = new byte[4][];
        assertFalse(decoder.decode(new byte[] {1, 2, 3}, new int[1], new int[1], new int[1], planes, new int[4], new int[4], new int[4], 0));
        assertTrue(decoder.needsKeyFrame());
    }
}
