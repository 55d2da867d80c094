package fm.icelink;

/**
 * The DTLS role of a stream: Active starts the handshake (client), Passive waits for it (server), Default lets the offer/answer decide.
 */
public enum EncryptionRole
{
	Default,
	Active,
	Passive
}
