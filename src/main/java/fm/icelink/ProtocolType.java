package fm.icelink;

/**
 * The transport on which a STUN/TURN request reached the server.
 */
public enum ProtocolType
{
	Udp,
	Tcp
}
