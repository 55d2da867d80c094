package app.chat;

/**
 * Error-capable result naming channels, a user id and a nickname. getChannel reads channels.
 */
public class ClientSubscribeResult extends ErrorInfo
{
    public String getChannel()
    {
        return SharedFields.sharedGetChannel(channels);
    }

    String channels[];
    String userId;
    String userNickname;
}
