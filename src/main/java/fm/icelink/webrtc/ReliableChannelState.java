package fm.icelink.webrtc;

/**
 * The DCEP state of a reliable data channel.
 */
public enum ReliableChannelState
{
    Closed, Requested, Open
}
