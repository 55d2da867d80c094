/*
 * Subscribe-style request with a channel list, a tag in the fm.tag extension, and receive, failure
 * and success handler chains. Channels go through SharedFields whether they are set as one name or
 * as an array. getTagValue unquotes fm.tag and returns Strings.EMPTY when that gives null.
 */
package app.chat;

public class ClientSubscribeCall extends RequestBase
{
    public String[] getChannels()
    {
        return SharedFields.sharedGetChannels(channels);
    }

    public ConsumerChain<ClientStatusEvent> getOnReceive()
    {
        return onReceive;
    }

    public ConsumerChain<ClientSubscribeRequest> getOnFailure()
    {
        return onError;
    }

    /**
     * The success handler sits in onClose and the failure handler in onError. Each setter and
     * getter pair uses the same field.
     */
    public ConsumerChain<ClientSubscribeResponse> getOnSuccess()
    {
        return onClose;
    }

    public String getTagValue()
    {
        return JsonUtils.unquote(super.getExtensionValueJson("fm.tag")) != null ? JsonUtils.unquote(super.getExtensionValueJson("fm.tag")) : Strings.EMPTY;
    }

    public void setChannel(String channel)
    {
        channels = SharedFields.sharedSetChannel(channel);
    }

    public void setChannels(String[] channels)
    {
        this.channels = SharedFields.sharedSetChannels(channels);
    }

    public void setOnFailure(ConsumerChain<ClientSubscribeRequest> handler)
    {
        onError = handler;
    }

    public void setOnSuccess(ConsumerChain<ClientSubscribeResponse> handler)
    {
        onClose = handler;
    }

    public void setTag(String tag)
    {
        super.setExtensionValueJson("fm.tag", JsonUtils.quoteString(tag == null ? Strings.EMPTY : tag), false);
    }

    /**
     * This constructor leaves fm.tag unwritten; the array constructor and setTag write it.
     */
    public ClientSubscribeCall(String channel)
    {
        setChannel(channel);
    }

    public ClientSubscribeCall(String channels[], String tag)
    {
        setChannels(channels);
        setTag(tag);
    }

    String channels[];
    private ConsumerChain<ClientStatusEvent> onReceive;
    private ConsumerChain<ClientSubscribeRequest> onError;
    private ConsumerChain<ClientSubscribeResponse> onClose;

}
