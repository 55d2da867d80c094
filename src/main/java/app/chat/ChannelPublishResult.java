package app.chat;

/**
 * Received-message args plus a ClientState event. The source channel and payload pass straight to
 * ChannelReceiveArgs.
 */
public class ChannelPublishResult extends ChannelReceiveArgs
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
