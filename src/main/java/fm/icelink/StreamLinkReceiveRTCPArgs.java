package fm.icelink;

/**
 * Event data for RTCP packets received on a link, raised on their stream.
 */
public class StreamLinkReceiveRTCPArgs extends LinkReceiveRTCPArgs
{
}
