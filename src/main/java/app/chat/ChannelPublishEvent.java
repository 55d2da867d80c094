package app.chat;

/**
 * Join failure outcome. getChannel reads the channels array; the user id and nickname fields are
 * filled from within app.chat.
 */
public class ChannelPublishEvent extends ErrorInfo
{
    public String getChannel(){
        return SharedFields.sharedGetChannel(channels);
    }

    public boolean wasSent()
    {
        return sent;
    }

    String channels[];
    boolean sent;
    String userId;
    String userNickname;
}
