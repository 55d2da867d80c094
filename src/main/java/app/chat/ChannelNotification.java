/*
 * Event args that report channels and a sent flag. Only app.chat code can set the flag, while
 * getChannel and getChannels read through SharedFields.
 */
package app.chat;

public class ChannelNotification extends WebSyncEventArgs
{

    void setSent(boolean flag)
    {
        sent = flag;
    }

    public String getChannel()
    {
        return SharedFields.sharedGetChannel(channels);
    }

    public String[] getChannels()
    {
        return SharedFields.sharedGetChannels(channels);
    }

    public boolean isSent()
    {
        return sent;
    }

    String channels[];
    private boolean sent;
}
