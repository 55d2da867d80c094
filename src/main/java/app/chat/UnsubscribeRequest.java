package app.chat;

/**
 * Raised when another client unsubscribes from a channel this client is subscribed to (see
 * RequestHandlers).
 */
public class UnsubscribeRequest extends WebSyncEventArgs
{
    private String channel;
    private ClientRecord clientRecord;

    public UnsubscribeRequest(String channel, ClientRecord clientRecord)
    {
        this.channel = channel;
        this.clientRecord = clientRecord;
    }

    public String getChannel()
    {
        return channel;
    }

    /** The unsubscribing client, with the records it had bound before leaving. */
    public ClientRecord getClientRecord()
    {
        return clientRecord;
    }
}
