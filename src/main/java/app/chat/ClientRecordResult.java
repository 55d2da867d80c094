package app.chat;

/**
 * Event args naming channels, a client id and a tag. getChannel reads channels.
 */
public class ClientRecordResult extends WebSyncEventArgs
{
    public String getChannel()
    {
        return SharedAccessors.sharedGetChannel(channels);
    }

    String channels[];
    String clientId;
    String tag;
}
