package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class G711CodecTest {
    /**
     * 20 ms of a 440 Hz tone in the capture format (48 kHz stereo) goes through the codec's
     * encode path (resampled to 8 kHz mono, then companded) and back through decode.
     */
    private static void roundTrip(AudioCodec codec, String encodingName) throws Exception {
        codec.initialize(CodecUsage.Encoder, null, null, null, null, encodingName, 8000, 1);
        byte[] capture = new byte[960 * 4];
        short[] tone = new short[960];
        for (int i = 0; i < 960; i++) {
            tone[i] = (short) Math.round(8000 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
            SoundUtility.writePcmShort(tone[i], capture, i * 4);
            SoundUtility.writePcmShort(tone[i], capture, i * 4 + 2);
        }
        byte[][] frames = codec.encodeInternal(new AudioBuffer(capture));
        assertEquals(1, frames.length);
        assertEquals(160, frames[0].length);

        AudioBuffer decoded = codec.decodeInternal(frames[0]);
        assertEquals(320, decoded.getLength());
        for (int n = 0; n < 160; n++) {
            short expected = tone[n * 6];
            short actual = SoundUtility.readPcmShort(decoded.getData(), decoded.getIndex() + n * 2);
            assertTrue(encodingName + " sample " + n + ": " + expected + " vs " + actual,
                Math.abs(expected - actual) <= Math.abs(expected) / 16 + 16);
        }
    }

    @Test
    public void pcmuAndPcmaRoundTripCapturedAudio() throws Exception {
        roundTrip(new PcmuCodec(), "PCMU");
        roundTrip(new PcmaCodec(), "PCMA");
    }

    @Test
    public void silenceAndFullScaleUseTheStandardCodes() {
        PcmuCodec pcmu = new PcmuCodec();
        PcmaCodec pcma = new PcmaCodec();
        byte[] samples = new byte[6];
        SoundUtility.writePcmShort((short) 0, samples, 0);
        SoundUtility.writePcmShort(Short.MAX_VALUE, samples, 2);
        SoundUtility.writePcmShort(Short.MIN_VALUE, samples, 4);
        byte[] mu = pcmu.encode(new AudioBuffer(samples));
        byte[] a = pcma.encode(new AudioBuffer(samples));
        assertEquals((byte) 0xFF, mu[0]);
        assertEquals((byte) 0x80, mu[1]);
        assertEquals((byte) 0x00, mu[2]);
        assertEquals((byte) 0xD5, a[0]);
        assertEquals((byte) 0xAA, a[1]);
        assertEquals((byte) 0x2A, a[2]);
        assertEquals(0, SoundUtility.readPcmShort(pcmu.decode(new byte[] { (byte) 0xFF }).getData(), 0));
        assertEquals(32124, SoundUtility.readPcmShort(pcmu.decode(new byte[] { (byte) 0x80 }).getData(), 0));
        assertEquals(32256, SoundUtility.readPcmShort(pcma.decode(new byte[] { (byte) 0xAA }).getData(), 0));
    }
}
