package fm.icelink.webrtc;

import app.chat.Utf8Codec;

/**
 * DATA_CHANNEL_OPEN (RFC 8832), network byte order: message type 0x03 (1 byte), channel type (1),
 * priority (2), reliability parameter (4), label length (2), protocol length (2), then the label
 * and protocol in UTF-8.
 */
class WebRTCDCEPDataChannelOpen extends WebRTCDCEPMessage
{
    private byte _channelType;
    private int _priority;
    private long _reliability;
    private String _label;
    private String _protocol;

    public WebRTCDCEPDataChannelOpen(byte channelType, String label, String protocol)
    {
        __messageType = (byte)3;
        _channelType = channelType;
        _label = label == null ? "" : label;
        _protocol = protocol == null ? "" : protocol;
    }

    /**
     * Null when the bytes are not a whole open message.
     */
    public static WebRTCDCEPDataChannelOpen parseBytes(byte[] bytes)
    {
        if (bytes == null || bytes.length < 12 || bytes[0] != (byte)3)
        {
            return null;
        }
        int labelLength = ((bytes[8] & 0xFF) << 8) | (bytes[9] & 0xFF);
        int protocolLength = ((bytes[10] & 0xFF) << 8) | (bytes[11] & 0xFF);
        if (bytes.length < 12 + labelLength + protocolLength)
        {
            return null;
        }
        Utf8Codec utf8 = Utf8Codec.create();
        WebRTCDCEPDataChannelOpen open = new WebRTCDCEPDataChannelOpen(bytes[1], utf8.decode(bytes, 12, labelLength), utf8.decode(bytes, 12 + labelLength, protocolLength));
        open._priority = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
        open._reliability = ((long)(bytes[4] & 0xFF) << 24) | ((bytes[5] & 0xFF) << 16) | ((bytes[6] & 0xFF) << 8) | (bytes[7] & 0xFF);
        return open;
    }

    @Override
    public byte[] getBytes()
    {
        Utf8Codec utf8 = Utf8Codec.create();
        byte[] label = utf8.encode(_label);
        byte[] protocol = utf8.encode(_protocol);
        byte[] bytes = new byte[12 + label.length + protocol.length];
        bytes[0] = __messageType;
        bytes[1] = _channelType;
        bytes[2] = (byte)(_priority >> 8);
        bytes[3] = (byte)_priority;
        bytes[4] = (byte)(_reliability >> 24);
        bytes[5] = (byte)(_reliability >> 16);
        bytes[6] = (byte)(_reliability >> 8);
        bytes[7] = (byte)_reliability;
        bytes[8] = (byte)(label.length >> 8);
        bytes[9] = (byte)label.length;
        bytes[10] = (byte)(protocol.length >> 8);
        bytes[11] = (byte)protocol.length;
        System.arraycopy(label, 0, bytes, 12, label.length);
        System.arraycopy(protocol, 0, bytes, 12 + label.length, protocol.length);
        return bytes;
    }
}
