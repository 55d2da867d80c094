package fm.icelink.webrtc;

/**
 * DATA_CHANNEL_ACK (RFC 8832): the single message-type byte 0x02, answering an open request.
 */
class WebRTCDCEPDataChannelAck extends WebRTCDCEPMessage
{
    public WebRTCDCEPDataChannelAck()
    {
        __messageType = (byte)2;
    }

    public static WebRTCDCEPDataChannelAck parseBytes(byte[] bytes)
    {
        if (bytes == null || bytes.length < 1 || bytes[0] != (byte)2)
        {
            return null;
        }
        return new WebRTCDCEPDataChannelAck();
    }

    @Override
    public byte[] getBytes()
    {
        return new byte[] { __messageType };
    }
}
