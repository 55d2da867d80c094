package app.chat;

/**
 * Client subscribe and unsubscribe notices for a subscription. The subscribe request asks the
 * server (ext fm.subscribers) to list each channel's current subscribers in its reply (see
 * SubscribeResultExtensions) and to push a notice on the channel whenever another client
 * subscribes (ext fm.clientSubscribe) or unsubscribes (ext fm.clientUnsubscribe), carrying that
 * client's record. The notices are taken out of the subscription's receive stream and raised on
 * the given handler; other messages go on to the receive handler set before.
 */
public class RequestHandlers
{
    public static void setOnClientSubscribe(ChannelSubscription subscription, final ConsumerChain<SubscribeRequest> onClientSubscribe)
    {
        subscription.setExtensionValueJson("fm.subscribers", "true", false);
        final ConsumerChain<ChannelReceiveArgs> onReceive = subscription.getOnReceive();
        subscription.setOnReceive(new ConsumerChain<ChannelReceiveArgs>() {
            @Override
            public void invoke(ChannelReceiveArgs e)
            {
                ClientRecord client = ClientRecord.findClient(e.getExtensionValueJson("fm.clientSubscribe"));
                if (client == null)
                {
                    if (onReceive != null)
                    {
                        onReceive.invoke(e);
                    }
                    return;
                }
                SubscribeRequest args = new SubscribeRequest(e.getChannel(), client);
                copyEventArgs(e, args);
                onClientSubscribe.invoke(args);
            }
        });
    }

    public static void setOnClientUnsubscribe(ChannelSubscription subscription, final ConsumerChain<UnsubscribeRequest> onClientUnsubscribe)
    {
        subscription.setExtensionValueJson("fm.subscribers", "true", false);
        final ConsumerChain<ChannelReceiveArgs> onReceive = subscription.getOnReceive();
        subscription.setOnReceive(new ConsumerChain<ChannelReceiveArgs>() {
            @Override
            public void invoke(ChannelReceiveArgs e)
            {
                ClientRecord client = ClientRecord.findClient(e.getExtensionValueJson("fm.clientUnsubscribe"));
                if (client == null)
                {
                    if (onReceive != null)
                    {
                        onReceive.invoke(e);
                    }
                    return;
                }
                UnsubscribeRequest args = new UnsubscribeRequest(e.getChannel(), client);
                copyEventArgs(e, args);
                onClientUnsubscribe.invoke(args);
            }
        });
    }

    private static void copyEventArgs(ChannelReceiveArgs from, WebSyncEventArgs to)
    {
        to.setClient(from.getClient());
        to.setTimestamp(from.getTimestamp());
        to.setDynamicProperties(from.getDynamicProperties());
        to.copyExtensions(from);
    }
}
