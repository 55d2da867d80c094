package fm.icelink;

/**
 * The media direction of a stream, as signalled in SDP.
 */
public enum Direction
{
	SendReceive,
	SendOnly,
	ReceiveOnly,
	Inactive
}
