/*
 * Request for a channel call that holds a channel list, a tag, eight typed handler chains, and
 * sent-channel and tag-value strings. Channels pass through SharedFields on both set and get. The
 * tag is not kept in a field; it is stored as a JSON string in the request's extension value under
 * fm.tag. The constructor sets both the channels and the tag, so a new instance gets an fm.tag
 * extension, which holds a quoted empty string when the given tag is null.
 */
package app.chat;

public class ChannelMessageCall extends RequestBase
{
    public String getChannel()
    {
        return SharedFields.sharedGetChannel(channels);
    }

    public String[] getChannels()
    {
        return SharedFields.sharedGetChannels(channels);
    }

    public ConsumerChain<ChannelSubscribeEvent> getOngoingHandler()
    {
        return ongoingHandler;
    }

    public ConsumerChain<ChannelPublishEvent> getCompleteHandler()
    {
        return completeHandler;
    }

    public ConsumerChain<ChannelPublishResult> getErrorHandler()
    {
        return errorHandler;
    }

    public ConsumerChain<ChannelEventResult> getCloseHandler()
    {
        return closeHandler;
    }

    public ConsumerChain<ClientRequestResult> getSubscribeHandler()
    {
        return subscribeHandler;
    }

    public ConsumerChain<ClientResponseResult> getUnsubscribeHandler()
    {
        return unsubscribeHandler;
    }

    public ConsumerChain<UserJoinedEvent> getPublishHandler()
    {
        return publishHandler;
    }

    public ConsumerChain<UnsubscribeEvent> getReceiveHandler()
    {
        return receiveHandler;
    }

    public String getTag()
    {
        // Unquotes the stored fm.tag JSON twice, once to test for null and once to return it. When
        // unquote gives null, Strings.EMPTY is returned instead, so this getter never returns
        // null.
        return JsonUtils.unquote(super.getExtensionValueJson("fm.tag")) != null ? JsonUtils.unquote(super.getExtensionValueJson("fm.tag")) : Strings.EMPTY;
    }

    public String getSentChannel()
    {
        return sentChannel;
    }

    public String getTagValue()
    {
        return tagValue;
    }

    public ChannelMessageCall(String channels[], String tag)
    {
        setChannels(channels);
        setTag(tag);
    }

    public void setChannels(String channels[])
    {
        this.channels = SharedFields.sharedSetChannels(channels);
    }

    public void setCompleteHandler(ConsumerChain<ChannelPublishEvent> handler)
    {
        completeHandler = handler;
    }

    public void setErrorHandler(ConsumerChain<ChannelPublishResult> handler)
    {
        errorHandler = handler;
    }

    public void setCloseHandler(ConsumerChain<ChannelEventResult> handler)
    {
        closeHandler = handler;
    }

    public void setPublishHandler(ConsumerChain<UserJoinedEvent> handler)
    {
        publishHandler = handler;
    }

    public void setReceiveHandler(ConsumerChain<UnsubscribeEvent> handler)
    {
        receiveHandler = handler;
    }

    public void setTag(String tag)
    {
        // A null tag becomes Strings.EMPTY before quoting, so it is stored as a quoted empty
        // string rather than as null. The false flag is passed through to setExtensionValueJson
        // unchanged.
        super.setExtensionValueJson("fm.tag", JsonUtils.quoteString(tag == null ? Strings.EMPTY : tag), false);
    }

    public void setSentChannel(String sentChannel)
    {
        this.sentChannel = sentChannel;
    }

    public void setTagValue(String tagValue)
    {
        this.tagValue = tagValue;
    }

    /**
     * Package-private, so other app.chat classes can read or fill the array directly, while the
     * public accessors go through SharedFields.
     */
    String channels[];

    private ConsumerChain<ChannelSubscribeEvent> ongoingHandler;
    private ConsumerChain<ChannelPublishEvent> completeHandler;
    private ConsumerChain<ChannelPublishResult> errorHandler;
    private ConsumerChain<ChannelEventResult> closeHandler;
    private ConsumerChain<ClientRequestResult> subscribeHandler;
    private ConsumerChain<ClientResponseResult> unsubscribeHandler;
    private ConsumerChain<UserJoinedEvent> publishHandler;
    private ConsumerChain<UnsubscribeEvent> receiveHandler;
    /**
     * sentChannel and tagValue are plain fields, separate from the channels array and from the
     * fm.tag extension that getChannel and getTag read.
     */
    private String sentChannel;
    private String tagValue;

}
