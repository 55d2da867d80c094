package fm.icelink;

import java.net.InetAddress;

/**
 * One address of a local network adapter, with its subnet mask (dotted, or the expanded form for
 * IPv6) and the adapter speed in bits per second.
 */
class ICELocalAddress
{
	private String _ipAddress;
	private String _mask;
	private long _adapterSpeed;

	public ICELocalAddress(String ipAddress, String mask, long adapterSpeed)
	{
		_ipAddress = ipAddress;
		_mask = mask;
		_adapterSpeed = adapterSpeed;
	}

	public String getIPAddress()
	{
		return _ipAddress;
	}

	public String getMask()
	{
		return _mask;
	}

	public long getAdapterSpeed()
	{
		return _adapterSpeed;
	}

	/**
	 * True when ipAddress lies in this address's subnet, for example 192.168.1.20 for
	 * 192.168.1.5 with mask 255.255.255.0. Addresses of another family, or that are not IP
	 * literals, give false.
	 */
	public boolean isLocalAddress(String ipAddress)
	{
		InetAddress local = TransportAddress.parse(_ipAddress);
		InetAddress mask = TransportAddress.parse(_mask);
		InetAddress other = TransportAddress.parse(ipAddress);
		if (local == null || mask == null || other == null)
		{
			return false;
		}
		byte[] a = local.getAddress();
		byte[] m = mask.getAddress();
		byte[] b = other.getAddress();
		if (a.length != b.length || a.length != m.length)
		{
			return false;
		}
		for (int i = 0; i < a.length; i++)
		{
			if ((a[i] & m[i]) != (b[i] & m[i]))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString()
	{
		return _ipAddress + "/" + _mask;
	}
}
