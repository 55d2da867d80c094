package app.chat;

/**
 * UnsubscribeRequest with extra user, user id and nickname fields filled from within app.chat.
 */
public class ClientResponseResult extends UnsubscribeRequest
{
    public ClientResponseResult(String s, ClientRecord clientrecord)
    {
        super(s, clientrecord);
    }

    ClientState user;
    String userId;
    String userNickname;
}
