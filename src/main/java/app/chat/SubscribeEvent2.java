package app.chat;

/**
 * User-joined args: raised for a user's first client on a joined channel.
 */
public class SubscribeEvent2 extends ClientRequestResult
{
    public SubscribeEvent2(String channel, ClientRecord clientRecord)
    {
        super(channel, clientRecord);
    }

    /** The user who joined. */
    public ClientState getEvent()
    {
        return user;
    }
}
