package app.chat;

/**
 * UnsubscribeRequest with extra state, client id and tag fields filled from within app.chat.
 */
public class ClientResponseResult extends UnsubscribeRequest
{
    public ClientResponseResult(String s, ClientRecord clientrecord)
    {
        super(s, clientrecord);
    }

    ClientState state;
    String clientId;
    String tag;
}
