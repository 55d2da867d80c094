package fm.icelink.webrtc;

import fm.icelink.BaseLinkArgs;

/**
 * Arguments for a message received on a data channel.
 */
public class DataChannelReceiveArgs extends BaseLinkArgs
{
    private DataChannelInfo _channelInfo;
    private String _data;

    public DataChannelReceiveArgs()
    {
    }

    public DataChannelInfo getChannelInfo()
    {
        return _channelInfo;
    }

    public void setChannelInfo(DataChannelInfo value)
    {
        _channelInfo = value;
    }

    public String getData()
    {
        return _data;
    }

    public void setData(String value)
    {
        _data = value;
    }

    public String toJson()
    {
        return Serializer.serializeDataChannelReceiveArgs(this);
    }

    public static DataChannelReceiveArgs fromJson(String json)
    {
        return Serializer.deserializeDataChannelReceiveArgs(json);
    }

}
