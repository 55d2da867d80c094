/*
 * Carries the initiator flag and the joined peer to a decision chain that maps ShouldLinkArgs to
 * Boolean. With no constructor, the flag starts false and the peer null.
 */
package fm.icelink.websync;

import app.chat.WebSyncEventArgs;

public class ShouldLinkArgs extends WebSyncEventArgs
{
    boolean __initiator;
    PeerClient __joinedPeer;

    public boolean getInitiator()
    {
        return __initiator;
    }

    public PeerClient getJoinedPeer()
    {
        return __joinedPeer;
    }
}
