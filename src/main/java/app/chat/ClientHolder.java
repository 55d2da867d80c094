package app.chat;

/**
 * Error-capable result wrapping a single ClientDetails.
 */
public class ClientHolder extends ErrorInfo
{
    public ClientDetails getClient2()
    {
        return client2;
    }

    public void setClient2(final ClientDetails client)
    {
        client2 = client;
    }

    private ClientDetails client2;
}
