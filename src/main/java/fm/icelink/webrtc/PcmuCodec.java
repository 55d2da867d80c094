package fm.icelink.webrtc;

/**
 * G.711 mu-law (PCMU, RFC 3551): 8 kHz telephone audio.
 * 16-bit PCM samples become one byte each; the RTP framing is PcmCodec's.
 */
public class PcmuCodec extends PcmCodec {

    @Override
    public AudioBuffer decode(byte[] data)
    {
        byte[] pcm = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++)
        {
            SoundUtility.writePcmShort(ulawToLinear(data[i]), pcm, i * 2);
        }
        return new AudioBuffer(pcm);
    }

    @Override
    public byte[] encode(AudioBuffer buffer)
    {
        byte[] data = buffer.getData();
        byte[] encoded = new byte[buffer.getLength() / 2];
        for (int i = 0; i < encoded.length; i++)
        {
            encoded[i] = linearToUlaw(SoundUtility.readPcmShort(data, buffer.getIndex() + i * 2));
        }
        return encoded;
    }

    static byte linearToUlaw(short sample)
    {
        int pcm = sample >> 2;
        int mask;
        if (pcm < 0)
        {
            pcm = -pcm;
            mask = 0x7F;
        }
        else
        {
            mask = 0xFF;
        }
        if (pcm > 8159)
        {
            pcm = 8159;
        }
        pcm += 0x84 >> 2;
        int segment = 0;
        while (segment < 8 && pcm > (0x40 << segment) - 1)
        {
            segment++;
        }
        if (segment >= 8)
        {
            return (byte)(0x7F ^ mask);
        }
        return (byte)(((segment << 4) | ((pcm >> (segment + 1)) & 0x0F)) ^ mask);
    }

    static short ulawToLinear(byte value)
    {
        int u = ~value & 0xFF;
        int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (short)((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
    }
}
