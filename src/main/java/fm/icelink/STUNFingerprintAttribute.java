package fm.icelink;

import app.chat.ByteArrays;

/**
 * FINGERPRINT (RFC 5389 section 15.5): CRC-32 of the message up to this attribute, XOR
 * 0x5354554E, with the header length counting up to the end of this attribute. It is always the
 * last attribute; STUNMessage.getBytes computes it.
 */
class STUNFingerprintAttribute extends STUNAttribute
{
	private long _value;

	/**
	 * Decodes and checks the attribute.
	 * @param messageBytes the message bytes that precede the attribute
	 * @throws Exception when the CRC does not match
	 */
	public static STUNFingerprintAttribute fromValueBytes(byte[] valueBytes, byte[] messageBytes) throws Exception
	{
		if (valueBytes == null || valueBytes.length != 4 || messageBytes == null || messageBytes.length < 20)
		{
			throw new Exception("Invalid fingerprint.");
		}
		long value = ByteArrays.readIntAsLongBE(valueBytes, 0);
		if (value != STUNMessage.computeFingerprint(STUNMessage.withLength(messageBytes, messageBytes.length - 20 + 8)))
		{
			throw new Exception("Fingerprint does not match.");
		}
		STUNFingerprintAttribute attribute = new STUNFingerprintAttribute();
		attribute.setValue(value);
		return attribute;
	}

	/**
	 * Creates the attribute for sending; its value is computed when the message is encoded.
	 */
	public STUNFingerprintAttribute()
	{
	}

	public long getValue()
	{
		return _value;
	}

	void setValue(long value)
	{
		_value = value;
	}

	@Override
	byte[] getValueBytes()
	{
		return ByteArrays.longToIntBytesBE(_value);
	}

	@Override
	public String toString()
	{
		return "FINGERPRINT";
	}
}
