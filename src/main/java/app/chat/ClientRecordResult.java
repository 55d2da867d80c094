package app.chat;

/**
 * Event args naming channels, a client id and a tag. getChannel reads channels.
 */
public class ClientRecordResult extends WebSyncEventArgs
{
    public String getChannel()
    {
        return SharedFields.sharedGetChannel(channels);
    }

    String channels[];
    String clientId;
    String tag;
}
