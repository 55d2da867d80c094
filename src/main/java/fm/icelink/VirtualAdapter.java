package fm.icelink;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A network adapter with one IP address on a VirtualNetwork. Packets for it wait in one queue per
 * port until the socket bound there takes them.
 */
public class VirtualAdapter
{
	private String _ipAddress;
	private VirtualNetwork _network;
	private HashMap<Integer, LinkedBlockingQueue<VirtualPacket>> _deliveries = new HashMap<Integer, LinkedBlockingQueue<VirtualPacket>>();

	/**
	 * Joins the adapter to the network; the address must not be in use there yet.
	 */
	public VirtualAdapter(VirtualNetwork network, String ipAddress) throws Exception
	{
		_network = network;
		_ipAddress = ipAddress;
		network.addAdapter(this);
	}

	public String getIPAddress()
	{
		return _ipAddress;
	}

	public VirtualNetwork getNetwork()
	{
		return _network;
	}

	/**
	 * The next packet waiting for port, or null at once if there is none.
	 */
	public VirtualPacket getDelivery(int port)
	{
		return getQueue(port).poll();
	}

	/**
	 * The next packet waiting for port, waiting up to timeout ms for one; null if none came.
	 */
	VirtualPacket getDelivery(int port, int timeout) throws InterruptedException
	{
		return getQueue(port).poll(timeout, TimeUnit.MILLISECONDS);
	}

	void deliver(VirtualPacket packet, int port)
	{
		getQueue(port).add(packet);
	}

	private LinkedBlockingQueue<VirtualPacket> getQueue(int port)
	{
		synchronized (_deliveries)
		{
			LinkedBlockingQueue<VirtualPacket> queue = _deliveries.get(port);
			if (queue == null)
			{
				queue = new LinkedBlockingQueue<VirtualPacket>();
				_deliveries.put(port, queue);
			}
			return queue;
		}
	}
}
