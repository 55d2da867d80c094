package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import fm.icelink.webrtc.applet.OpusCodec;

public class OpusCodecTest
{
    /**
     * 200 ms of a 440 Hz stereo tone in the capture format goes through the codec's encode path
     * (cut into 20 ms packets) and back through decode; the output, after Opus's delay, follows
     * the input.
     */
    @Test
    public void opusRoundTripsCapturedAudio() throws Exception
    {
        AudioCodec codec = new OpusCodec();
        codec.initialize(CodecUsage.Encoder, null, null, null, null, "opus", 48000, 2);
        int frames = 10;
        short[] tone = new short[960 * frames];
        byte[] capture = new byte[tone.length * 4];
        for (int i = 0; i < tone.length; i++)
        {
            tone[i] = (short)Math.round(8000 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
            SoundUtility.writePcmShort(tone[i], capture, i * 4);
            SoundUtility.writePcmShort(tone[i], capture, i * 4 + 2);
        }

        byte[][] packets = codec.encodeInternal(new AudioBuffer(capture));
        assertEquals(frames, packets.length);
        short[] output = new short[tone.length];
        for (int f = 0; f < frames; f++)
        {
            assertTrue(packets[f].length > 0 && packets[f].length < 1000);
            AudioBuffer decoded = codec.decodeInternal(packets[f]);
            assertEquals(3840, decoded.getLength());
            for (int n = 0; n < 960; n++)
            {
                output[f * 960 + n] = SoundUtility.readPcmShort(decoded.getData(), decoded.getIndex() + n * 4);
            }
        }

        // Best normalized correlation over the second half, for delays up to 20 ms.
        double best = 0;
        for (int lag = 0; lag < 960; lag++)
        {
            double cross = 0, inEnergy = 0, outEnergy = 0;
            for (int i = tone.length / 2; i < tone.length; i++)
            {
                cross += tone[i - lag] * (double)output[i];
                inEnergy += tone[i - lag] * (double)tone[i - lag];
                outEnergy += output[i] * (double)output[i];
            }
            best = Math.max(best, cross / Math.sqrt(inEnergy * outEnergy));
        }
        assertTrue("correlation " + best, best > 0.95);
    }
}
