package fm.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class LocalNetworkTest {
	@Test
	public void listsThisMachinesIPv4AddressesWithLoopbackWhenAskedOrAlone() {
		ICELocalAddress[] addresses = LocalNetwork.getLocalAddresses(AddressType.IPv4);
		assertTrue(addresses.length > 0);
		for (ICELocalAddress address : addresses) {
			assertEquals(AddressType.IPv4, LocalNetwork.getAddressType(address.getIPAddress()));
			assertTrue(address.isLocalAddress(address.getIPAddress()));
		}
		// The Server listens on these, so a local client can reach it on 127.0.0.1.
		assertTrue(Arrays.asList(LocalNetwork.getIPAddresses(false, true)).contains("127.0.0.1"));
	}

	@Test
	public void classifiesAddressLiteralsWithoutLookingNamesUp() {
		assertEquals(AddressType.IPv6, LocalNetwork.getAddressType("::1"));
		assertNull(LocalNetwork.getAddressType("localhost"));
		assertFalse(TransportAddress.isIPAddress("127.0.0.256"));
		assertTrue(TransportAddress.isAny("0.0.0.0"));
		assertFalse(TransportAddress.isAny("127.0.0.1"));
		assertTrue(TransportAddress.isPrivate("127.0.0.1"));
		assertTrue(new ICELocalAddress("127.0.0.1", "255.0.0.0", 0).isLocalAddress("127.1.2.3"));
		assertFalse(new ICELocalAddress("127.0.0.1", "255.255.255.0", 0).isLocalAddress("127.1.2.3"));
	}
}
