package fm.icelink.webrtc;

import fm.icelink.BaseLinkArgs;

/**
 * Arguments for a message received on a reliable data channel: text or bytes.
 */
public class ReliableDataReceiveArgs extends BaseLinkArgs
{
    private ReliableDataChannel _channel;
    private String _dataString;
    private byte[] _dataBytes;

    public ReliableDataReceiveArgs()
    {
    }

    public ReliableDataChannel getChannel()
    {
        return _channel;
    }

    public void setChannel(ReliableDataChannel value)
    {
        _channel = value;
    }

    public String getDataString()
    {
        return _dataString;
    }

    public void setDataString(String value)
    {
        _dataString = value;
    }

    public byte[] getDataBytes()
    {
        return _dataBytes;
    }

    public void setDataBytes(byte[] value)
    {
        _dataBytes = value;
    }

    public String toJson()
    {
        return Serializer.serializeReliableDataReceiveArgs(this);
    }

    public static ReliableDataReceiveArgs fromJson(String json)
    {
        return Serializer.deserializeReliableDataReceiveArgs(json);
    }

}
