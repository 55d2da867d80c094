/*
 * Stores the ConnectRequest reference in a private field as given, with a plain getter and setter.
 */
package app.chat;

/**
 * Error-capable result wrapping a single ConnectRequest.
 */
public class ClientHolder extends ErrorInfo
{
    public ConnectRequest getClient2()
    {
        return client2;
    }

    public void setClient2(final ConnectRequest client)
    {
        client2 = client;
    }

    private ConnectRequest client2;
}
