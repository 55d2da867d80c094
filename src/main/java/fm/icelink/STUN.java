package fm.icelink;

import java.nio.charset.StandardCharsets;

/**
 * STUN credential helpers (RFC 5389 section 15.4).
 */
public class STUN
{
	/**
	 * Creates the long-term credential key, MD5(username ":" realm ":" password).
	 */
	public static byte[] createLongTermKey(String username, String realm, String password)
	{
		return Crypto.getMd5Hash((username + ":" + realm + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Creates the short-term credential key: the password's UTF-8 bytes.
	 */
	public static byte[] createShortTermKey(String password)
	{
		return password.getBytes(StandardCharsets.UTF_8);
	}
}
