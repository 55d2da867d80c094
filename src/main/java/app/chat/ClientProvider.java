package app.chat;

/**
 * Supplies a new BayeuxMessage from MessageUtils.newMessage, or null if creating it throws.
 */
final class ClientProvider extends MulticastFunction
{
    @Override
    public Object invoke()
    {
        return provideClient();
    }

    public BayeuxMessage provideClient()
    {
        BayeuxMessage message;
        try
        {
            message = MessageUtils.newMessage();
        }
        catch(Exception exception)
        {
            return null;
        }
        return message;
    }
}
