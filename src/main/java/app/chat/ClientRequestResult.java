package app.chat;

/**
 * SubscribeRequest with extra state, client id and tag fields filled from within app.chat.
 */
public class ClientRequestResult extends SubscribeRequest
{
    public ClientRequestResult(String s, ClientRecord clientrecord)
    {
        super(s, clientrecord);
    }

    ClientState state;
    String clientId;
    String tag;
}
