package fm.icelink;

/**
 * REQUESTED-TRANSPORT (RFC 5766 section 14.7): the IANA protocol number of the relay transport
 * (17 UDP; 6 TCP in RFC 6062) followed by three reserved bytes.
 */
class STUNRequestedTransportAttribute extends STUNAttribute
{
	private int _protocol;

	/** Gets the protocol number of UDP, 17. */
	public static int getUdpProtocol()
	{
		return 17;
	}

	/** Gets the protocol number of TCP, 6. */
	public static int getTcpProtocol()
	{
		return 6;
	}

	/**
	 * Decodes the attribute value; null when it is not 4 bytes.
	 */
	public static STUNRequestedTransportAttribute fromValueBytes(byte[] valueBytes)
	{
		if (valueBytes == null || valueBytes.length != 4)
		{
			return null;
		}
		return new STUNRequestedTransportAttribute(valueBytes[0] & 0xFF);
	}

	public STUNRequestedTransportAttribute(int protocol)
	{
		_protocol = protocol;
	}

	public int getProtocol()
	{
		return _protocol;
	}

	@Override
	byte[] getValueBytes()
	{
		return new byte[] { (byte)_protocol, 0, 0, 0 };
	}

	@Override
	public String toString()
	{
		return "REQUESTED-TRANSPORT " + getProtocol();
	}
}
