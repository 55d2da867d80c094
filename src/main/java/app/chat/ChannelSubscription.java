/*
 * Subscribe request holding a channel list, a publisher Flag, a package-private within flag and
 * four typed handler chains, with the tag kept as JSON in the fm.tag extension. Both constructors
 * create a fresh Flag first, so getPublisher stays non-null unless setPublisher is given null. The
 * single-channel constructor writes no tag, unlike the array constructor.
 */
package app.chat;

public class ChannelSubscription extends RequestBase
{
    public ChannelSubscription(String channel)
    {
        publisher = new Flag();
        setChannel(channel);
    }

    public ChannelSubscription(String[] channels, String tag)
    {
        publisher = new Flag();
        setChannels(channels);
        setTag(tag);
    }

    public Flag getPublisher()
    {
        return publisher;
    }

    public String[] getChannels()
    {
        return SharedFields.sharedGetChannels(channels);
    }

    boolean isWithin()
    {
        return within;
    }

    public ConsumerChain<SubscribeEvent> getSubscribeHandler()
    {
        return subscribeHandler;
    }

    /**
     * The failure handler is kept in the unsubscribeHandler field, which setOnFailure writes.
     */
    public ConsumerChain<UnsubscribeResult> getOnFailure()
    {
        return unsubscribeHandler;
    }

    public ConsumerChain<ChannelReceiveArgs> getOnReceive()
    {
        return onReceive;
    }

    /**
     * The success handler is kept in the field named onError. setOnSuccess and getOnSuccess both
     * use that field, so the pair stays consistent.
     */
    public ConsumerChain<ChannelNotification> getOnSuccess()
    {
        return onError;
    }

    public String getTagValue()
    {
        // Returns Strings.EMPTY whenever unquoting the fm.tag value gives null.
        return JsonUtils.unquote(super.getExtensionValueJson("fm.tag")) != null ? JsonUtils.unquote(super.getExtensionValueJson("fm.tag")) : Strings.EMPTY;
    }

    public void setPublisher(Flag flag)
    {
        publisher = flag;
    }

    public void setChannel(String channel)
    {
        // Replaces the whole channel list with the one-channel form built by SharedFields.
        channels = SharedFields.sharedSetChannel(channel);
    }

    public void setChannels(String[] channels)
    {
        this.channels = SharedFields.sharedSetChannels(channels);
    }

    /**
     * Package-private, so only app.chat code can set or read the within flag.
     */
    void setWithin(boolean within)
    {
        this.within = within;
    }

    public void setOnFailure(ConsumerChain<UnsubscribeResult> handler)
    {
        unsubscribeHandler = handler;
    }

    public void setOnReceive(ConsumerChain<ChannelReceiveArgs> handler)
    {
        onReceive = handler;
    }

    public void setOnSuccess(ConsumerChain<ChannelNotification> handler)
    {
        onError = handler;
    }

    public void setTag(String tag)
    {
        super.setExtensionValueJson("fm.tag", JsonUtils.quoteString(tag == null ? Strings.EMPTY : tag), false);
    }

    String channels[];
    private Flag publisher;
    private boolean within;
    private ConsumerChain<SubscribeEvent> subscribeHandler;
    private ConsumerChain<UnsubscribeResult> unsubscribeHandler;
    private ConsumerChain<ChannelReceiveArgs> onReceive;
    private ConsumerChain<ChannelNotification> onError;

}
