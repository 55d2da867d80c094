package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

/**
 * The ULPFEC format (RFC 5109, forward error correction). It is registered so the format is negotiated; the
 * remote video providers do the FEC work on the RTP packets themselves, so this codec
 * carries no media: it encodes and decodes nothing and packetizes nothing.
 */
public class UlpFecCodec extends VideoCodec
{
    public UlpFecCodec()
    {
    }

    @Override
    public byte[] encode(VideoBuffer buffer)
    {
        return null;
    }

    @Override
    public VideoBuffer decode(byte[] data)
    {
        return null;
    }

    @Override
    public boolean decoderNeedsKeyFrame()
    {
        return false;
    }

    @Override
    public RTPPacket[] packetize(byte[] data)
    {
        return null;
    }

    @Override
    public byte[] depacketize(RTPPacket packet)
    {
        return null;
    }

    @Override
    public void processRTCP(RTCPPacket[] packets)
    {
    }

    @Override
    public void destroy()
    {
    }
}
