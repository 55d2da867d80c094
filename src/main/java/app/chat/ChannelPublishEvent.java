package app.chat;

/**
 * Publish outcome. getChannel reads the channels array, not the separate channel field.
 */
public class ChannelPublishEvent extends ErrorInfo
{
    public String getChannel(){
        return SharedFields.sharedGetChannel(channels);
    }

    public boolean wasSent()
    {
        return wasSent;
    }

    String channels[];
    boolean wasSent;
    String channel;
    String data;
}
