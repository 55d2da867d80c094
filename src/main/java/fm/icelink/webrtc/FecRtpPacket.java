package fm.icelink.webrtc;

/**
 * A media RTP packet in an FEC buffer, with the length of its RTP header.
 */
public class FecRtpPacket extends FecRawPacket
{
    private int _rtpHeaderLength;

    public int getRtpHeaderLength()
    {
        return _rtpHeaderLength;
    }

    public void setRtpHeaderLength(int rtpHeaderLength)
    {
        _rtpHeaderLength = rtpHeaderLength;
    }
}
