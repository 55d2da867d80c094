package fm.icelink;

/**
 * MAPPED-ADDRESS (RFC 5389 section 15.1): the client's reflexive address, unmasked.
 */
class STUNMappedAddressAttribute extends STUNAddressAttribute
{
	/**
	 * Decodes the attribute value.
	 * @return the attribute, or null when the value is malformed
	 */
	public static STUNMappedAddressAttribute fromValueBytes(byte[] valueBytes)
	{
		Object[] address = decode(valueBytes, null);
		return (address == null) ? null : new STUNMappedAddressAttribute((String)address[0], (Integer)address[1]);
	}

	public STUNMappedAddressAttribute(String ipAddress, int port)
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
		return format("MAPPED-ADDRESS");
	}
}
