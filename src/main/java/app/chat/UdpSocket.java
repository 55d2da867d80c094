package app.chat;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Socket implementation which exposes UDP communication.
 */
public class UdpSocket
{
	private int port;
	/**
	 * Gets the integer representation of the port number.
	 */
	public int getLocalPort()
	{
		return socket.getLocalPort();
	}

	/**
	 * Checks whether this socket has been closed.
	 */
	private boolean closed;
	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * Gets the IP address, either IPv6 or IPv4. If the socket was bound, the local address to which the socket has been bound.
	 */
	public String getLocalAddress()
	{
		InetAddress localAddress = socket.getLocalAddress();
		return localAddress == null ? null : localAddress.getHostAddress();
	}

	/**
	 * Sets the integer representation of the port number.
	 */
	public void setPort(int value)
	{
		port = value;
	}

	private boolean ipv6;
	/**
	 * Gets whether this socket will use IPv6.
	 */
	public boolean isIpv6()
	{
		return ipv6;
	}

	/**
	 * Each pool has one thread. Receives run one at a time in order, and so do sends, but a send
	 * can overlap a receive.
	 */
	private ExecutorService receiveExecutor = Executors.newFixedThreadPool(1);
	private ExecutorService sendExecutor = Executors.newFixedThreadPool(1);
	private int maxQueuedPackets = -1;

	/**
	 * The most receives that may wait behind the running one; a negative value means no limit.
	 * A receive over the limit fails at once.
	 */
	public void setMaxQueuedPackets(int value)
	{
		maxQueuedPackets = value;
	}
	private Object lock = new Object();

	DatagramSocket socket;
	byte[] buffer;

	/**
	 * Base method for creating the udp socket.
	 *
	 * @param ipv6 whether to use ipv6
	 */
	public UdpSocket(boolean ipv6)
	{
		this.ipv6 = ipv6;

		try
		{
			// Created unbound so that bind can choose the address later. Buffer sizes must be set
			// before binding.
			socket = new DatagramSocket(null);

			try
			{
				// Falls back to 65536, then 32768, then 16384. If all three fail, the system
				// default stays.
				socket.setReceiveBufferSize(65536);
			}
			catch (Exception e)
			{
				try
				{
					socket.setReceiveBufferSize(32768);
				}
				catch (Exception f)
				{
					try
					{
						socket.setReceiveBufferSize(16384);
					}
					catch (Exception ex) {}
				}
			}

			try
			{
				// The send buffer uses the same 65536, 32768, 16384 fallback.
				socket.setSendBufferSize(65536);
			}
			catch (Exception e)
			{
				try
				{
					socket.setSendBufferSize(32768);
				}
				catch (Exception f)
				{
					try
					{
						socket.setSendBufferSize(16384);
					}
					catch (Exception ex) {}
				}
			}
		}
		catch(Exception e)
		{
			throw sneakyThrow(e);
		}

		// 65535 is the largest size a 16-bit UDP length allows, so no datagram is cut short. Every
		// receive reuses this one array.
		final int MAX_BUFFER_SIZE = 65535;
		buffer = new byte[MAX_BUFFER_SIZE];
	}

	/**
	 * local must be non-null. It is set false after a successful bind, or true when the
	 * BindException message contains "in use". Any other bind failure propagates.
	 */
	public void bind(String localEndpointAddress, int localEndpointPort, BooleanHolder local)
			throws SocketException, UnknownHostException
	{
		try
		{
			InetAddress localAddress;
			if(isIpv6())
				localAddress = Inet6Address.getByName(localEndpointAddress);
			else
				localAddress = Inet4Address.getByName(localEndpointAddress);

			socket.bind(new InetSocketAddress(localAddress, localEndpointPort));
			local.setValue(false);
		}
		catch(BindException e)
		{
			if(e.getMessage().contains("in use"))
				local.setValue(true);
			else
				throw e;
		}
	}

	/**
	 * Receives UDP data from surrounding network devices.
	 *
	 * @param request    data configuration to receive
	 * @param onData     data receiver
	 * @param onError    error handler
	 * @param onComplete completion handler
	 */
	public boolean receive(final ReceiveRequest request, Holder<ReceiveDataArgs> onData, Holder<ReceiveErrorArgs> onError, Holder<ReceiveCompleteArgs> onComplete)
	{
		// Queues one receive, which handles exactly one datagram. It always returns false, and
		// results arrive through the request's callbacks.
		try
		{
			if (maxQueuedPackets >= 0 && ((ThreadPoolExecutor) receiveExecutor).getQueue().size() >= maxQueuedPackets)
				throw new Exception("Too many receives queued.");
			UdpReceiveTask p = new UdpReceiveTask(this, request);
			receiveExecutor.submit(p);
		}
		catch (Exception e)
		{
			// If queuing fails, for instance after close has shut the executor down, error and
			// then complete run on the caller's thread.
			notifyReceiveError(
					request, new Exception(String.format("Socket (%s:%d) receive failed.", getLocalAddress(), getLocalPort()), e));
			notifyReceiveComplete(request);
		}

		return false;
	}

	/**
	 * Sends UDP data to surrounding network devices.
	 *
	 * @param request    data configuration to send
	 */
	public void send(final SendRequest request)
	{
		try
		{
			UdpSendTask p = new UdpSendTask(this, request);
			sendExecutor.submit(p);
		}
		catch (Exception e)
		{
			// If queuing fails, error and then complete run on the caller's thread.
			notifySendError(
					request, new Exception(String.format("Socket (%s:%d) send failed.", getLocalAddress(), getLocalPort()), e));
			notifySendComplete(request);
		}
	}

	/**
	 * Sends UDP data to surrounding network devices.
	 *
	 * @param data      body of data being broadcast on the network.
	 * @param host host name (or string representation of the IP address).
	 * @param port      integer representation of the port number.
	 */
	public int sendTo(final byte[] data, final String host, final int port)
			throws UnknownHostException
	{
		try
		{
			InetAddress address;
			if(isIpv6())
				address = Inet6Address.getByName(host);
			else
				address = Inet4Address.getByName(host);

			DatagramPacket packet = new DatagramPacket(data, data.length, new InetSocketAddress(
					address,
					port
			));

			socket.send(packet);
			return data.length;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Closes the UDP socket.
	 */
	public void close()
	{
		// The flag is flipped under the lock, so only the first call shuts down. Later calls
		// return at once.
		synchronized(lock)
		{
			if(closed)
				return;
			else
				closed = true;
		}

		receiveExecutor.shutdownNow();
		sendExecutor.shutdownNow();
		// Closing the socket unblocks a pending receive, which then reports through onError and
		// onComplete.
		socket.close();
	}

	/**
	 * The notify methods run on the executor thread and skip null callbacks.
	 */
	final void notifySendSuccess(SendRequest request)
	{
		if(request.getOnSuccess() != null)
			request.getOnSuccess().invoke(new SendSuccessEvent(this, request, this));
	}

	void notifySendError(SendRequest request, Exception e)
	{
		if(request.getOnError() != null)
			request.getOnError().invoke(new SendErrorEvent(this, request, this, e));
	}

	final void notifySendComplete(SendRequest request)
	{
		if(request.getOnComplete() != null)
			request.getOnComplete().invoke(new SendCompleteEvent(this, request, this));
	}

	void notifyReceived(ReceiveRequest request, byte[] data, String address, int port)
	{
		if(request.getOnData() != null)
			request.getOnData().invoke(new ReceiveEvent(this, request, this, data, address, port));
	}

	void notifyReceiveError(ReceiveRequest request, Exception e)
	{
		if(request.getOnError() != null)
			request.getOnError().invoke(new ReceiveErrorEvent(this, request, this, e));
	}

	void notifyReceiveComplete(ReceiveRequest request)
	{
		if(request.getOnComplete() != null)
			request.getOnComplete().invoke(new ReceiveCompleteEvent(this, request, this));
	}

	/**
	 * Rethrows the given throwable unchanged without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Rethrows the checked Exception without declaring it.
		throw (T) thrown;
	}
}
