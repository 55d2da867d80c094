package fm.icelink.webrtc;

/**
 * G.711 A-law (PCMA, RFC 3551): 8 kHz telephone audio.
 * 16-bit PCM samples become one byte each; the RTP framing is PcmCodec's.
 */
public class PcmaCodec extends PcmCodec {

    @Override
    public AudioBuffer decode(byte[] data)
    {
        byte[] pcm = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++)
        {
            SoundUtility.writePcmShort(alawToLinear(data[i]), pcm, i * 2);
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
            encoded[i] = linearToAlaw(SoundUtility.readPcmShort(data, buffer.getIndex() + i * 2));
        }
        return encoded;
    }

    static byte linearToAlaw(short sample)
    {
        int pcm = sample >> 3;
        int mask;
        if (pcm >= 0)
        {
            mask = 0xD5;
        }
        else
        {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int segment = 0;
        while (segment < 8 && pcm > (0x20 << segment) - 1)
        {
            segment++;
        }
        if (segment >= 8)
        {
            return (byte)(0x7F ^ mask);
        }
        int value = segment << 4;
        value |= segment < 2 ? (pcm >> 1) & 0x0F : (pcm >> segment) & 0x0F;
        return (byte)(value ^ mask);
    }

    static short alawToLinear(byte value)
    {
        int a = (value & 0xFF) ^ 0x55;
        int t = (a & 0x0F) << 4;
        int segment = (a & 0x70) >> 4;
        if (segment == 0)
        {
            t += 8;
        }
        else
        {
            t = (t + 0x108) << (segment - 1);
        }
        return (short)((a & 0x80) != 0 ? t : -t);
    }
}
