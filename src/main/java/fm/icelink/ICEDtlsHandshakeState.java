package fm.icelink;

/**
 * The state of a component's DTLS handshake.
 */
public enum ICEDtlsHandshakeState
{
	Inactive,
	Running,
	Finished,
	Failed
}
