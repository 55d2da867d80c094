/*
 * Request naming channels and a tag, with completion, failure and success handler chains. Channels
 * pass through SharedFields on set and get. The tag is stored as quoted JSON in the fm.tag
 * extension and read back unquoted, giving Strings.EMPTY when unquoting yields null.
 */
package app.chat;

public class ClientCall extends RequestBase
{
    public String getChannel()
    {
        return SharedFields.sharedGetChannel(channels);
    }

    public String[] getChannels()
    {
        return SharedFields.sharedGetChannels(channels);
    }

    public ConsumerChain<ClientEventArgs> getCompleteHandler()
    {
        return onReceive;
    }

    public ConsumerChain<ClientSubscribeResult> getFailureHandler()
    {
        return onError;
    }

    /**
     * The success handler lives in onClose and the failure handler in onError. Each getter and
     * setter pair uses the same field.
     */
    public ConsumerChain<ClientRecordResult> getSuccessHandler()
    {
        return onClose;
    }

    public String getTag()
    {
        return JsonUtils.unquote(super.getExtensionValueJson("fm.tag")) != null ? JsonUtils.unquote(super.getExtensionValueJson("fm.tag")) : Strings.EMPTY;
    }

    public ClientCall(String channels[], String tag)
    {
        setChannels(channels);
        setTag(tag);
    }

    public void setChannels(String channels[])
    {
        this.channels = SharedFields.sharedSetChannels(channels);
    }

    public void setFailureHandler(ConsumerChain<ClientSubscribeResult> handler)
    {
        onError = handler;
    }

    public void setSuccessHandler(ConsumerChain<ClientRecordResult> handler)
    {
        onClose = handler;
    }

    public void setTag(String tag)
    {
        // A null tag is quoted as Strings.EMPTY, so it is stored as an empty string rather than as
        // null.
        super.setExtensionValueJson("fm.tag", JsonUtils.quoteString(tag == null ? Strings.EMPTY : tag), false);
    }

    String channels[];
    private ConsumerChain<ClientEventArgs> onReceive;
    private ConsumerChain<ClientSubscribeResult> onError;
    private ConsumerChain<ClientRecordResult> onClose;
}
