/*
 * Casts the untyped argument to a ChannelMap and passes it, with the channel and name, to
 * MessageUtils.readChannelMap. Any exception from that call is swallowed.
 */
package app.chat;

/**
 * Event args carrying channels, a sent flag and a ClientState array. getChannel derives a single
 * channel from the channels array through SharedFields.
 */
public class ChannelEventResult extends WebSyncEventArgs
{
    public String getChannel()
    {
        return SharedFields.sharedGetChannel(channels);
    }

    public boolean isSent()
    {
        return sent;
    }

    public ClientState[] getEvents()
    {
        return users;
    }

    String channels[];
    boolean sent;
    String userId;
    String userNickname;
    ClientState users[];
}
