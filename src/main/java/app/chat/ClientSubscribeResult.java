package app.chat;

/**
 * Error-capable result naming channels, a client id and a tag. getChannel reads channels.
 */
public class ClientSubscribeResult extends ErrorInfo
{
    public String getChannel()
    {
        return SharedFields.sharedGetChannel(channels);
    }

    String channels[];
    String clientId;
    String tag;
}
