package app.chat;

/**
 * Event args naming channels, a user id and a nickname. getChannel reads channels.
 */
public class ClientRecordResult extends WebSyncEventArgs
{
    public String getChannel()
    {
        return SharedFields.sharedGetChannel(channels);
    }

    String channels[];
    String userId;
    String userNickname;
}
