/*
 * Received-message args that add the source channel to the base payload and read the publishing
 * client from the fm.publishing extension.
 */
package app.chat;

public class ChannelReceiveArgs extends BaseReceiveArgs
{
    public String getChannel()
    {
        return __channel;
    }

    public ChannelAttributes getPublishingClient()
    {
        return ChannelAttributes.parse(super.getExtensionValueJson("fm.publishing"));
    }

    // True when the publishing client's id matches the id of this client.
    public boolean getWasSentByMe()
    {
        // Returns false when there is no publishing client, no client on the base args, or no
        // client id value. Otherwise the id is compared with the base client's getRetryPolicy
        // result, using == only when the id is null. getPublishingClient re-parses the extension
        // on each of its calls.
        Guid clientId = getPublishingClient() != null ? getPublishingClient().getClientId().getValue() : null;
        return getPublishingClient() != null && super.getClient() != null && getPublishingClient().getClientId().hasValue() && (clientId == null ? clientId == super.getClient().getRetryPolicy() : clientId.equals(super.getClient().getRetryPolicy()));
    }

    public ChannelReceiveArgs(String sourceChannel, String data, byte[] encodedData, ConnectionType connectionType, int encoding)
    {
        super(data, encodedData, connectionType, encoding);
        __channel = sourceChannel;
    }

    String __channel;
}
