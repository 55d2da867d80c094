package fm.icelink;

/**
 * Event data for an RTP packet received on a link, raised on its stream.
 */
public class StreamLinkReceiveRTPArgs extends LinkReceiveRTPArgs
{
}
