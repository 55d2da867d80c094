package fm.icelink;

/**
 * ALTERNATE-SERVER (RFC 5389 section 15.11): the server a 300 Try Alternate response points to.
 */
class STUNAlternateServerAttribute extends STUNAddressAttribute
{
	/**
	 * Decodes the attribute value.
	 * @return the attribute, or null when the value is malformed
	 */
	public static STUNAlternateServerAttribute fromValueBytes(byte[] valueBytes)
	{
		Object[] address = decode(valueBytes, null);
		return (address == null) ? null : new STUNAlternateServerAttribute((String)address[0], (Integer)address[1]);
	}

	public STUNAlternateServerAttribute(String ipAddress, int port)
	{
		super(ipAddress, port);
	}

	@Override
	byte[] getValueBytes()
	{
		return encode(null);
	}

	@Override
	public String toString()
	{
		return format("ALTERNATE-SERVER");
	}
}
