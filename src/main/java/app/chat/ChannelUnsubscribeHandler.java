/*
 * Handler that casts its argument to UnsubscribeResult and forwards it to
 * ChatActions.handleJoinBindResult, ignoring any exception from that call.
 */
package app.chat;

final class ChannelUnsubscribeHandler extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        handleChannelUnsubscribe((UnsubscribeResult)obj);
    }

    public void handleChannelUnsubscribe(UnsubscribeResult unsubscriberesult)
    {
        try
        {
            ChatActions.handleJoinBindResult(unsubscriberesult);
        }
        catch(Exception exception) { }
    }
}
