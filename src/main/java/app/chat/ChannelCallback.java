package app.chat;

/**
 * Passes a ChannelMap and two strings to MessageUtils.readChannelMap and discards any exception.
 */
final class ChannelCallback extends StringPairCallback
{
    @Override
    public void invoke(Object obj, String channel, String name)
    {
        notifyChannel((ChannelMap)obj, channel, name);
    }

    public void notifyChannel(ChannelMap channelmap, String channel, String name)
    {
        try
        {
            MessageUtils.readChannelMap(channelmap, channel, name);
        }
        catch(Exception exception) { }
    }
}
