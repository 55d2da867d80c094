/*
 * Handler that casts its argument to ClientSubscribeResponse and passes it to
 * ChatActions.handleLeaveStart, discarding exceptions from that call.
 */
package app.chat;

final class ClientResultHandler extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        handleClientResult((ClientSubscribeResponse)obj);
    }

    public void handleClientResult(ClientSubscribeResponse clientsubscriberesponse)
    {
        try
        {
            ChatActions.handleLeaveStart(clientsubscriberesponse);
        }
        catch(Exception exception) { }
    }
}
