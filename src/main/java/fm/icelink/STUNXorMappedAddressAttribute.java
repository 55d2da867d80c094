package fm.icelink;

/**
 * XOR-MAPPED-ADDRESS (RFC 5389 section 15.2): the client's reflexive address, masked.
 */
class STUNXorMappedAddressAttribute extends STUNAddressAttribute
{
	private byte[] _transactionId;

	/**
	 * Decodes the attribute value.
	 * @param transactionId the transaction id of the message that carries it
	 * @return the attribute, or null when the value is malformed
	 */
	public static STUNXorMappedAddressAttribute fromValueBytes(byte[] valueBytes, byte[] transactionId)
	{
		Object[] address = decode(valueBytes, transactionId);
		return (address == null) ? null : new STUNXorMappedAddressAttribute((String)address[0], (Integer)address[1], transactionId);
	}

	/**
	 * @param transactionId the transaction id of the message that will carry it (the IPv6 form
	 * is masked with it)
	 */
	public STUNXorMappedAddressAttribute(String ipAddress, int port, byte[] transactionId)
	{
		super(ipAddress, port);
		_transactionId = transactionId;
	}

	@Override
	byte[] getValueBytes()
	{
		return encode(_transactionId);
	}

	@Override
	public String toString()
	{
		return format("XOR-MAPPED-ADDRESS");
	}
}
