package app.chat;

/**
 * Received-message args plus a ClientState event. The source channel and payload pass straight to
 * ChannelMessage2.
 */
public class ChannelPublishResult extends ChannelMessage2
{
    public ClientState getEvent()
    {
        return user;
    }

    public ChannelPublishResult(String sourceChannel, String data, byte encodedData[], ConnectionType connectionType, int encoding)
    {
        super(sourceChannel, data, encodedData, connectionType, encoding);
    }

    ClientState user;
    String userId;
    String userNickname;
}
