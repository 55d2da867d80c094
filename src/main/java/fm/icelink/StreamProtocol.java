package fm.icelink;

/**
 * The transport a stream carries: RTP/RTCP media or SCTP data channels.
 */
public enum StreamProtocol
{
	Rtp,
	Sctp
}
