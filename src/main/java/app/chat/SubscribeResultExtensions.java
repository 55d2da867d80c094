package app.chat;

import java.util.HashMap;

/**
 * Reads the subscribers the server listed in a subscribe reply (ext fm.subscribers, asked for by
 * RequestHandlers): {"<channel>": [client record, ...], ...}.
 */
public class SubscribeResultExtensions
{
    /** The other clients on each channel at subscribe time; empty when the reply lists none. */
    public static HashMap<String, ClientRecord[]> getSubscribedClients(ChannelNotification e)
    {
        ChannelMap channels = (ChannelMap)JsonUtils.parseObject(e.getExtensionValueJson("fm.subscribers"), new MulticastFunction<ChannelMap>() {
            @Override
            public ChannelMap invoke()
            {
                return new ChannelMap();
            }
        }, new ChannelCallback());
        return channels != null ? channels : new ChannelMap();
    }
}
