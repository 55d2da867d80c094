package fm.icelink;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.DynamicObject;

/**
 * An array of STUN/TURN servers that are started together.
 */
public class ServerArray extends DynamicObject
{
	private String __publicIPAddress;
	/**
	 * The public IP address to advertise in responses.
	 * @return The public IP address to advertise in responses.
	 */
	public String getPublicIPAddress()
	{
		return __publicIPAddress;
	}

	private Server[] __servers;
	/**
	 * The STUN/TURN servers to start.
	 * @return The STUN/TURN servers to start.
	 */
	public Server[] getServers()
	{
		return __servers;
	}

	private boolean __tcpEnabled;
	/**
	 * A value indicating whether to enable TCP extensions.
	 * @return A value indicating whether to enable TCP extensions.
	 */
	public boolean getTcpEnabled()
	{
		return __tcpEnabled;
	}

	/**
	 * Creates a new array of STUN/TURN servers.
	 * @param tcpEnabled Whether to enable TCP extensions.
	 */
	public ServerArray(boolean tcpEnabled)
	{
		__tcpEnabled = tcpEnabled;
	}


	/**
	 * Creates a new array of STUN/TURN servers.
	 */
	public ServerArray()
	{
		this(false);
	}

	/**
	 * Sets the public IP address to advertise in responses.
	 * @param publicIPAddress The public IP address to advertise in responses.
	 */
	public void setPublicIPAddress(String publicIPAddress)
	{
		__publicIPAddress = publicIPAddress;
		// The address is stored first so servers started later get it. Servers already running are
		// updated in place. __servers is null before start and after stop.
		if (__servers != null)
		{
			for (Server server : __servers)
			{
				server.setPublicIPAddress(publicIPAddress);
			}
		}
	}


	/**
	 * Starts the STUN/TURN servers.
	 * @param localIPAddresses An array of local IP addresses on which to listen.
	 * @param port The port on which to listen.
	 * @throws Exception on failure.
	 */
	public void start(String[] localIPAddresses, int port) throws Exception
	{
		// Starts one server per local address, all on the same port. __servers is assigned only
		// after every start has returned, so a throw part way stops the servers already started and
		// leaves the previous array in place. An empty address array yields an empty server array.
		ArrayList<Server> servers = new ArrayList<Server>();
		for (String localIPAddress : localIPAddresses)
		{
			Server server = new Server(this.getTcpEnabled());
			server.setPublicIPAddress(this.getPublicIPAddress());
			try
			{
				server.start(localIPAddress, port);
			}
			catch (Exception ex)
			{
				for (Server started : servers)
				{
					started.stop();
				}
				throw ex;
			}
			servers.add(server);
		}
		__servers = servers.toArray(new Server[0]);
	}

	/**
	 * Starts the STUN/TURN servers.
	 * @param localIPAddresses An array of local IP addresses on which to listen.
	 * @throws Exception on failure.
	 */
	public void start(String[] localIPAddresses) throws Exception
	{
		// 3478 is the default STUN/TURN port.
		this.start(localIPAddresses, 3478);
	}

	/**
	 * Starts the STUN/TURN servers.
	 * @throws Exception on failure.
	 */
	public void start() throws Exception
	{
		String[] localIPAddresses = LocalNetwork.getIPAddresses(false, true);
		if (localIPAddresses == null || ArrayHelper.length(localIPAddresses) == 0)
		{
			throw new Exception("Local IP address could not be determined.");
		}
		this.start(localIPAddresses);
	}

	/**
	 * Stops the STUN/TURN servers.
	 */
	public void stop()
	{
		Server[] servers = this.getServers();
		if (servers != null)
		{
			for (Server server : servers)
			{
				server.stop();
			}
		}
		// Cleared so getServers returns null after stop and a later setPublicIPAddress no longer
		// reaches the stopped servers.
		__servers = null;
	}
}
