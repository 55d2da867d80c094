package fm.icelink;

import java.util.HashMap;

/**
 * An in-memory network joining VirtualAdapters by IP address. A packet sent to an address no
 * adapter has is dropped, as on a real network.
 */
public class VirtualNetwork
{
	private HashMap<String, VirtualAdapter> _adapters = new HashMap<String, VirtualAdapter>();
	private Object _adaptersLock = new Object();

	void addAdapter(VirtualAdapter adapter) throws Exception
	{
		synchronized (_adaptersLock)
		{
			if (_adapters.containsKey(adapter.getIPAddress()))
			{
				throw new Exception("A virtual adapter with this IP address is already on the network.");
			}
			_adapters.put(adapter.getIPAddress(), adapter);
		}
	}

	/**
	 * Queues the packet on the adapter with ipAddress, for the socket bound to port there.
	 */
	public void send(VirtualPacket packet, String ipAddress, int port)
	{
		VirtualAdapter adapter;
		synchronized (_adaptersLock)
		{
			adapter = _adapters.get(ipAddress);
		}
		if (adapter != null)
		{
			adapter.deliver(packet, port);
		}
	}
}
