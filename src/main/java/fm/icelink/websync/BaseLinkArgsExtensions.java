package fm.icelink.websync;

import java.util.HashMap;

import app.chat.KeyValueEntry;
import fm.icelink.BaseLinkArgs;

/**
 * The remote peer of a link event. Links made by ClientExtensions carry the peer's instance id as
 * peer id and its bound records as peer state.
 */
public class BaseLinkArgsExtensions
{
    @SuppressWarnings("unchecked")
    public static PeerClient getPeerClient(BaseLinkArgs args)
    {
        return new PeerClient(args.getPeerId(), (HashMap<String, KeyValueEntry>)args.getPeerState());
    }
}
