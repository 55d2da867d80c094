package fm.icelink;

import java.net.InetAddress;

import app.chat.ByteArrays;

/**
 * The shared value format of the address attributes (RFC 5389 sections 15.1 and 15.2): a zero
 * byte, the family (1 IPv4, 2 IPv6), the port and the address. The XOR forms mask the port with
 * the top of the magic cookie and the address with the cookie (and, for IPv6, the transaction id).
 */
abstract class STUNAddressAttribute extends STUNAttribute
{
	private String _ipAddress;
	private int _port;

	protected STUNAddressAttribute(String ipAddress, int port)
	{
		_ipAddress = ipAddress;
		_port = port;
	}

	/** Gets the IP address. */
	public String getIPAddress()
	{
		return _ipAddress;
	}

	/** Sets the IP address (ICE replaces an unspecified relayed address with the server's). */
	public void setIPAddress(String value)
	{
		_ipAddress = value;
	}

	/** Gets the port. */
	public int getPort()
	{
		return _port;
	}

	/**
	 * Encodes the address.
	 * @param transactionId the transaction id for the XOR forms, null for the plain form
	 */
	protected byte[] encode(byte[] transactionId)
	{
		byte[] addressBytes;
		try
		{
			addressBytes = (_ipAddress == null) ? getBlankIPv4AddressBytes() : InetAddress.getByName(_ipAddress).getAddress();
		}
		catch (Exception ex)
		{
			addressBytes = getBlankIPv4AddressBytes();
		}
		addressBytes = ByteArrays.copyRange(addressBytes, 0, addressBytes.length);
		byte[] portBytes = ByteArrays.intToShortBytesBE(_port);
		if (transactionId != null)
		{
			xorPort(portBytes, transactionId);
			xorIPAddress(addressBytes, transactionId);
		}

		byte[] value = new byte[4 + addressBytes.length];
		value[1] = (byte)((addressBytes.length == 16) ? 0x02 : 0x01);
		ByteArrays.copy(portBytes, 0, value, 2, 2);
		ByteArrays.copy(addressBytes, 0, value, 4, addressBytes.length);
		return value;
	}

	/**
	 * Decodes an address value into its IP address and port.
	 * @return { ip, port } or null when the family or length is wrong
	 */
	protected static Object[] decode(byte[] value, byte[] transactionId)
	{
		if (value == null || value.length < 8)
		{
			return null;
		}
		int length = (value[1] == 0x02) ? 16 : ((value[1] == 0x01) ? 4 : 0);
		if (length == 0 || value.length < 4 + length)
		{
			return null;
		}
		byte[] portBytes = ByteArrays.copyRange(value, 2, 2);
		byte[] addressBytes = ByteArrays.copyRange(value, 4, length);
		if (transactionId != null)
		{
			xorPort(portBytes, transactionId);
			xorIPAddress(addressBytes, transactionId);
		}
		try
		{
			return new Object[] { InetAddress.getByAddress(addressBytes).getHostAddress(), ByteArrays.readShortAsIntBE(portBytes, 0) };
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	protected String format(String name)
	{
		return name + " " + getIPAddress() + ":" + getPort();
	}
}
