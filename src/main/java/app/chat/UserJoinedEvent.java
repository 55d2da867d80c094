package app.chat;

/**
 * User-joined args: raised for a user's first client on a joined channel.
 */
public class UserJoinedEvent extends ClientRequestResult
{
    public UserJoinedEvent(String channel, ClientRecord clientRecord)
    {
        super(channel, clientRecord);
    }

    /** The user who joined. */
    public ClientState getEvent()
    {
        return user;
    }
}
