/*
 * Handler that casts its argument to ClientSubscribeRequest and passes it to
 * ChatActions.handleLeaveStart, swallowing any exception raised there.
 */
package app.chat;

final class ClientRequestHandler extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        handleClientRequest((ClientSubscribeRequest)obj);
    }

    public void handleClientRequest(ClientSubscribeRequest clientsubscriberequest)
    {
        try
        {
            ChatActions.handleLeaveStart(clientsubscriberequest);
        }
        catch(Exception exception) { }
    }
}
