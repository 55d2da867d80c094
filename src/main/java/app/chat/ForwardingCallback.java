/*
 * Forwards a one-argument callback to another client: invoke casts the incoming object to
 * ResponseConfig outside the try, so a wrong type fails with ClassCastException, while dispatch
 * logs failures from target.sendRequest instead of rethrowing them.
 */
package app.chat;

class ForwardingCallback extends ConsumerChain
{
    final ClientHandler owner;
    final ClientHandler target;

    ForwardingCallback(ClientHandler owner, ClientHandler target)
    {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void invoke(Object message)
    {
        dispatch((ResponseConfig) message);
    }

    public void dispatch(ResponseConfig body)
    {
        try
        {
            // Exceptions from sendRequest are logged, so a forwarding failure is recorded.
            target.sendRequest(body);
        }
        catch (Exception e)
        {
            LogDispatcher.warn("Forwarding request to target failed.", e);
        }
    }
}
