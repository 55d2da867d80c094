package fm.icelink;

import app.chat.ByteArrays;

/**
 * LIFETIME (RFC 5766 section 14.2): the allocation lifetime in seconds, a 32-bit value.
 */
class STUNLifetimeAttribute extends STUNAttribute
{
	private int _lifetime;

	/**
	 * Decodes the attribute value; null when it is not 4 bytes.
	 */
	public static STUNLifetimeAttribute fromValueBytes(byte[] valueBytes)
	{
		if (valueBytes == null || valueBytes.length != 4)
		{
			return null;
		}
		return new STUNLifetimeAttribute(ByteArrays.readIntBE(valueBytes, 0));
	}

	public STUNLifetimeAttribute(int lifetime)
	{
		_lifetime = lifetime;
	}

	/** Gets the lifetime in seconds. */
	public int getLifetime()
	{
		return _lifetime;
	}

	@Override
	byte[] getValueBytes()
	{
		return ByteArrays.intToBytesBE(_lifetime);
	}

	@Override
	public String toString()
	{
		return "LIFETIME " + getLifetime();
	}
}
