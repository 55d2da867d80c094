package app.chat;

/**
 * User-left args: raised when a user's last client leaves a joined channel.
 */
public class UnsubscribeEvent extends ClientResponseResult
{
    public UnsubscribeEvent(String channel, ClientRecord clientRecord)
    {
        super(channel, clientRecord);
    }

    /** The user who left. */
    public ClientState getEvent()
    {
        return user;
    }
}
