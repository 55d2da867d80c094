package app.chat;

/**
 * Raised when another client subscribes to a channel this client is subscribed to (see
 * RequestHandlers).
 */
public class SubscribeRequest extends WebSyncEventArgs
{
    private String channel;
    private ClientRecord clientRecord;

    public SubscribeRequest(String channel, ClientRecord clientRecord)
    {
        this.channel = channel;
        this.clientRecord = clientRecord;
    }

    public String getChannel()
    {
        return channel;
    }

    /** The subscribing client, with its bound records. */
    public ClientRecord getClientRecord()
    {
        return clientRecord;
    }
}
