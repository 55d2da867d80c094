/*
 * Forwards a two-argument message callback to another client: each invocation goes through
 * dispatch to target.sendMessage, and any exception it throws is logged as a warning and is not
 * passed back to the caller.
 */
package app.chat;

class ForwardingBiCallback extends BiCallback<String [], Object>
{
    final ClientHandler owner;
    final ClientHandler target;

    ForwardingBiCallback(ClientHandler owner, ClientHandler target)
    {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void invoke(String [] url, Object message)
    {
        dispatch(url, message);
    }

    public void dispatch(String [] url, Object message)
    {
        try
        {
            // Exceptions from sendMessage are logged, so a forwarding failure is recorded.
            target.sendMessage(url, message);
        }
        catch (Exception e)
        {
            LogDispatcher.warn("Forwarding message to target failed.", e);
        }
    }
}
