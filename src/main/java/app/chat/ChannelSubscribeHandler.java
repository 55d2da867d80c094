/*
 * Handler that passes a ChannelNotification to ChatActions.handleJoinSubscribeResult. The cast
 * happens in invoke, outside the try, so a wrong argument type still throws.
 */
package app.chat;

final class ChannelSubscribeHandler extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        handleChannelSubscribe((ChannelNotification)obj);
    }

    public void handleChannelSubscribe(ChannelNotification channelnotification)
    {
        try
        {
            ChatActions.handleJoinSubscribeResult(channelnotification);
        }
        catch(Exception exception) { }
    }
}
