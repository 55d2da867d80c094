package fm.icelink;

/**
 * An SRTP encryption mode. Default is AES-128 with an 80-bit HMAC-SHA1 tag, Aes128Weak the same with a 32-bit tag; the Null modes authenticate without encrypting, NullStrong with an 80-bit tag and NullWeak with a 32-bit tag. Null sends plain RTP.
 */
public enum EncryptionMode
{
	Default,
	Aes128Weak,
	NullStrong,
	NullWeak,
	Null
}
