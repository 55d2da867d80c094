package fm.icelink;

import java.net.InetAddress;

/**
 * An IP address and port. Two addresses are equal when both the IP string and the port are.
 */
public class TransportAddress
{
	private String _ipAddress;
	private int _port;

	public TransportAddress(String ipAddress, int port)
	{
		_ipAddress = ipAddress;
		_port = port;
	}

	public String getIPAddress()
	{
		return _ipAddress;
	}

	public int getPort()
	{
		return _port;
	}

	/**
	 * "ip:port", for example "127.0.0.1:3478". The Server keys its allocations by this text.
	 */
	@Override
	public String toString()
	{
		return _ipAddress + ":" + _port;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TransportAddress))
		{
			return false;
		}
		TransportAddress other = (TransportAddress)obj;
		return _port == other._port && (_ipAddress == null ? other._ipAddress == null : _ipAddress.equals(other._ipAddress));
	}

	@Override
	public int hashCode()
	{
		return (_ipAddress == null ? 0 : _ipAddress.hashCode()) * 31 + _port;
	}

	/**
	 * True for a literal IPv4 address (four decimal parts of 0 to 255) or a literal IPv6 address.
	 * Host names give false; nothing is resolved.
	 */
	public static boolean isIPAddress(String ipAddress)
	{
		return parse(ipAddress) != null;
	}

	/**
	 * True for the wildcard address of either family (0.0.0.0 or ::).
	 */
	public static boolean isAny(String ipAddress)
	{
		InetAddress address = parse(ipAddress);
		return address != null && address.isAnyLocalAddress();
	}

	/**
	 * True for an address that is not reachable from the public internet: the RFC 1918 ranges,
	 * loopback, link-local, and IPv6 unique-local (fc00::/7) and site-local addresses.
	 */
	public static boolean isPrivate(String ipAddress)
	{
		InetAddress address = parse(ipAddress);
		if (address == null)
		{
			return false;
		}
		byte[] bytes = address.getAddress();
		return address.isSiteLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress()
			|| (bytes.length == 16 && (bytes[0] & 0xfe) == 0xfc);
	}

	/**
	 * Parses a literal address without any name lookup, or returns null.
	 */
	static InetAddress parse(String ipAddress)
	{
		if (ipAddress == null || ipAddress.length() == 0)
		{
			return null;
		}
		try
		{
			if (ipAddress.indexOf(':') >= 0)
			{
				// A string with a colon is only ever read as an IPv6 literal, never looked up.
				return InetAddress.getByName(ipAddress);
			}
			String[] parts = ipAddress.split("\\.", -1);
			if (parts.length != 4)
			{
				return null;
			}
			byte[] bytes = new byte[4];
			for (int i = 0; i < 4; i++)
			{
				if (parts[i].length() == 0 || parts[i].length() > 3)
				{
					return null;
				}
				for (int j = 0; j < parts[i].length(); j++)
				{
					if (!Character.isDigit(parts[i].charAt(j)))
					{
						return null;
					}
				}
				int value = Integer.parseInt(parts[i]);
				if (value > 255)
				{
					return null;
				}
				bytes[i] = (byte)value;
			}
			return InetAddress.getByAddress(bytes);
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
