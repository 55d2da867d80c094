package fm.icelink;

/**
 * The address family of an IP address.
 */
public enum AddressType
{
	IPv4,
	IPv6
}
