package fm.icelink;

import app.chat.ByteArrays;

/**
 * MESSAGE-INTEGRITY (RFC 5389 section 15.4): HMAC-SHA1 over the message up to this attribute,
 * with the header length counting up to the end of this attribute. An attribute built for sending
 * holds the key, and STUNMessage.getBytes fills in the HMAC. A parsed attribute holds the HMAC and
 * the message bytes before it, so isValid can check it against a key.
 */
class STUNMessageIntegrityAttribute extends STUNAttribute
{
	private byte[] _key;
	private byte[] _hmac;
	private byte[] _messageBytes;

	/**
	 * Decodes the attribute value.
	 * @param valueBytes the 20-byte HMAC
	 * @param messageBytes the message bytes that precede the attribute
	 */
	public static STUNMessageIntegrityAttribute fromValueBytes(byte[] valueBytes, byte[] messageBytes)
	{
		if (valueBytes == null || valueBytes.length != 20 || messageBytes == null)
		{
			return null;
		}
		STUNMessageIntegrityAttribute attribute = new STUNMessageIntegrityAttribute(null);
		attribute._hmac = valueBytes;
		attribute._messageBytes = messageBytes;
		return attribute;
	}

	/**
	 * Creates the attribute for sending.
	 * @param key the short-term or long-term key (see STUN.createShortTermKey / createLongTermKey)
	 */
	public STUNMessageIntegrityAttribute(byte[] key)
	{
		_key = key;
	}

	byte[] computeHmac(byte[] signedBytes)
	{
		return Crypto.getHmacSha1(_key, signedBytes);
	}

	void setHmac(byte[] hmac)
	{
		_hmac = hmac;
	}

	/**
	 * Checks a received attribute against a key.
	 * @return true when the HMAC matches
	 */
	public boolean isValid(byte[] key)
	{
		if (key == null || _hmac == null || _messageBytes == null)
		{
			return false;
		}
		byte[] signed = STUNMessage.withLength(_messageBytes, _messageBytes.length - 20 + 24);
		return ByteArrays.arraysEqualConstantTime(Crypto.getHmacSha1(key, signed), _hmac);
	}

	@Override
	byte[] getValueBytes()
	{
		return (_hmac == null) ? new byte[20] : _hmac;
	}

	@Override
	public String toString()
	{
		return "MESSAGE-INTEGRITY";
	}
}
