package app.chat;

/**
 * Forwards a ChannelMessage2 to ChatActions.handlePublish and discards any exception it throws.
 */
final class ChannelStatusHandler extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        handleChannelStatus((ChannelMessage2)obj);
    }

    public void handleChannelStatus(ChannelMessage2 channelmessage)
    {
        try
        {
            ChatActions.handlePublish(channelmessage);
        }
        catch(Exception exception) { }
    }
}
