package app.chat;

/**
 * Supplies a new Message2 from MessageUtils.newMessage, or null if creating it throws.
 */
final class ClientProvider extends MulticastFunction
{
    @Override
    public Object invoke()
    {
        return provideClient();
    }

    public Message2 provideClient()
    {
        Message2 message;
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
