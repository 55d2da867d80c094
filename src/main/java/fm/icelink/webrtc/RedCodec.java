package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

/**
 * The RED format (RFC 2198, redundant payloads). It is registered so the format is negotiated; the
 * remote video providers do the RED work on the RTP packets themselves, so this codec
 * carries no media: it encodes and decodes nothing and packetizes nothing.
 */
public class RedCodec extends VideoCodec
{
    public RedCodec()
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
