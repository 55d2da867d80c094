package fm.icelink;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists this machine's IP addresses from its network interfaces that are up. Loopback addresses
 * are left out unless asked for, except that when no other address of the family is up the
 * loopback one is returned (127.0.0.1 or ::1), so a machine with no network still has one.
 */
class LocalNetwork
{
	/**
	 * Java does not report link speed, so every adapter is given the same nominal 1 Gbit/s (the
	 * speed the ICE agent gives virtual adapters).
	 */
	private static final long _defaultAdapterSpeed = 1000000000L;

	/**
	 * IPv4 for a dotted literal, IPv6 for a literal with colons, null for anything else.
	 */
	public static AddressType getAddressType(String ipAddress)
	{
		InetAddress address = TransportAddress.parse(ipAddress);
		if (address == null)
		{
			return null;
		}
		return (address instanceof Inet6Address) ? AddressType.IPv6 : AddressType.IPv4;
	}

	public static String[] getIPAddresses(boolean ipv6)
	{
		return getIPAddresses(ipv6, false);
	}

	public static String[] getIPAddresses(boolean ipv6, boolean includeLoopback)
	{
		ICELocalAddress[] localAddresses = getLocalAddresses(ipv6 ? AddressType.IPv6 : AddressType.IPv4, includeLoopback);
		String[] ipAddresses = new String[localAddresses.length];
		for (int i = 0; i < localAddresses.length; i++)
		{
			ipAddresses[i] = localAddresses[i].getIPAddress();
		}
		return ipAddresses;
	}

	/**
	 * A null type is read as IPv4.
	 */
	public static ICELocalAddress[] getLocalAddresses(AddressType addressType)
	{
		return getLocalAddresses(addressType, false);
	}

	private static ICELocalAddress[] getLocalAddresses(AddressType addressType, boolean includeLoopback)
	{
		boolean ipv6 = AddressType.IPv6.equals(addressType);
		ArrayList<ICELocalAddress> addresses = new ArrayList<ICELocalAddress>();
		ArrayList<ICELocalAddress> loopbackAddresses = new ArrayList<ICELocalAddress>();
		try
		{
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (!networkInterface.isUp())
				{
					continue;
				}
				for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
				{
					InetAddress address = interfaceAddress.getAddress();
					if ((address instanceof Inet6Address) != ipv6)
					{
						continue;
					}
					// Link-local IPv6 addresses need a scope to be used, so they are not offered.
					if (address.isLinkLocalAddress() && ipv6)
					{
						continue;
					}
					ICELocalAddress localAddress = new ICELocalAddress(
						ipv6 ? stripScope(address.getHostAddress()) : address.getHostAddress(),
						maskFromPrefix(interfaceAddress.getNetworkPrefixLength(), ipv6 ? 16 : 4),
						_defaultAdapterSpeed);
					if (address.isLoopbackAddress())
					{
						loopbackAddresses.add(localAddress);
					}
					else
					{
						addresses.add(localAddress);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// No interface list: fall through to the loopback address below.
		}

		if (includeLoopback || addresses.isEmpty())
		{
			if (loopbackAddresses.isEmpty())
			{
				loopbackAddresses.add(ipv6 ? new ICELocalAddress("::1", maskFromPrefix(128, 16), _defaultAdapterSpeed) : new ICELocalAddress("127.0.0.1", maskFromPrefix(8, 4), _defaultAdapterSpeed));
			}
			addresses.addAll(loopbackAddresses);
		}
		return addresses.toArray(new ICELocalAddress[0]);
	}

	private static String stripScope(String ipAddress)
	{
		int percent = ipAddress.indexOf('%');
		return percent < 0 ? ipAddress : ipAddress.substring(0, percent);
	}

	/**
	 * Prefix 24 over 4 bytes gives "255.255.255.0".
	 */
	private static String maskFromPrefix(int prefixLength, int byteCount)
	{
		byte[] mask = new byte[byteCount];
		for (int i = 0; i < byteCount; i++)
		{
			int bits = Math.max(0, Math.min(8, prefixLength - i * 8));
			mask[i] = (byte)(0xff << (8 - bits));
		}
		try
		{
			return InetAddress.getByAddress(mask).getHostAddress();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
