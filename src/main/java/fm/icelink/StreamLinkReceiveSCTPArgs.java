package fm.icelink;

/**
 * Event data for an SCTP message received on a link, raised on its stream.
 */
public class StreamLinkReceiveSCTPArgs extends LinkReceiveSCTPArgs
{
}
