package app.chat;

/**
 * Forwards a ChannelReceiveArgs to ChatActions.handlePublish and discards any exception it throws.
 */
final class ChannelStatusHandler extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        handleChannelStatus((ChannelReceiveArgs)obj);
    }

    public void handleChannelStatus(ChannelReceiveArgs channelmessage)
    {
        try
        {
            ChatActions.handlePublish(channelmessage);
        }
        catch(Exception exception) { }
    }
}
