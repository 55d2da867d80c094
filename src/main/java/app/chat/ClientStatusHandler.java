/*
 * Handler that casts its argument to UnsubscribeRequest and passes it to
 * ChatActions.handleUnsubscribe, dropping any exception from that call.
 */
package app.chat;

final class ClientStatusHandler extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        handleClientStatus((UnsubscribeRequest)obj);
    }

    public void handleClientStatus(UnsubscribeRequest unsubscriberequest)
    {
        try
        {
            ChatActions.handleUnsubscribe(unsubscriberequest);
        }
        catch(Exception exception) { }
    }
}
