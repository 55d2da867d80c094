package app.chat;

/**
 * SubscribeRequest with extra user, user id and nickname fields filled from within app.chat.
 */
public class ClientRequestResult extends SubscribeRequest
{
    public ClientRequestResult(String s, ClientRecord clientrecord)
    {
        super(s, clientrecord);
    }

    ClientState user;
    String userId;
    String userNickname;
}
