/*
 * Handler that casts its argument to SubscribeRequest and passes it to
 * ChatActions.handleSubscribe, discarding any exception from that call.
 */
package app.chat;

final class ClientEventHandler extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        handleClientEvent((SubscribeRequest)obj);
    }

    public void handleClientEvent(SubscribeRequest subscriberequest)
    {
        try
        {
            ChatActions.handleSubscribe(subscriberequest);
        }
        catch(Exception exception) { }
    }
}
