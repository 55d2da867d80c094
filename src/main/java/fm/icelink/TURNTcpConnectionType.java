package fm.icelink;

/**
 * The role of a TCP connection to the TURN server (RFC 6062): undecided until its first request,
 * then the control connection or a client data connection.
 */
enum TURNTcpConnectionType
{
	Unknown,
	Control,
	ClientData
}
