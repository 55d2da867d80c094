package fm.icelink.websync;

import app.chat.ConnectionType;
import app.chat.ChannelReceiveArgs;

/**
 * Arguments for a message received on the conference channel. All constructor values go straight
 * to ChannelReceiveArgs.
 */
public class JoinConferenceReceiveArgs extends ChannelReceiveArgs
{
    /**
     * Package-private with no setter, so only code in this package can fill it; it stays null
     * until then.
     */
    PeerClient __publishingPeer;
        
    public PeerClient getPublishingPeer()
    {
        return __publishingPeer;
    }
    
    public JoinConferenceReceiveArgs(String channel, String encodedValue, byte[] binaryValue, ConnectionType connectionType, int rawSize)
    {
        super(channel, encodedValue, binaryValue, connectionType, rawSize);        
    }
}
