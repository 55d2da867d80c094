package fm.icelink;

/**
 * XOR-RELAYED-ADDRESS (RFC 5766 section 14.5): the relayed transport address the server allocated, masked.
 */
class STUNXorRelayedAddressAttribute extends STUNAddressAttribute
{
	private byte[] _transactionId;

	/**
	 * Decodes the attribute value.
	 * @param transactionId the transaction id of the message that carries it
	 * @return the attribute, or null when the value is malformed
	 */
	public static STUNXorRelayedAddressAttribute fromValueBytes(byte[] valueBytes, byte[] transactionId)
	{
		Object[] address = decode(valueBytes, transactionId);
		return (address == null) ? null : new STUNXorRelayedAddressAttribute((String)address[0], (Integer)address[1], transactionId);
	}

	/**
	 * @param transactionId the transaction id of the message that will carry it (the IPv6 form
	 * is masked with it)
	 */
	public STUNXorRelayedAddressAttribute(String ipAddress, int port, byte[] transactionId)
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
		return format("XOR-RELAYED-ADDRESS");
	}
}
