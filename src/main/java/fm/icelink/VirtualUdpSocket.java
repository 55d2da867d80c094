package fm.icelink;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.chat.DynamicObject;
import app.chat.ReceiveCompleteArgs;
import app.chat.ReceiveDataArgs;
import app.chat.ReceiveErrorArgs;
import app.chat.ReceiveRequest;
import app.chat.SendCompleteArgs;
import app.chat.SendErrorArgs;
import app.chat.SendRequest;
import app.chat.SendSuccessArgs;
import app.chat.SocketEvent;

/**
 * A UDP socket on a VirtualAdapter, with the asynchronous receive and send of UdpSocket. Receives
 * run one at a time in order on one thread, sends on another. Every event carries the request's tag
 * and dynamic properties, and this socket through VirtualUdpSocketExtensions.
 */
public class VirtualUdpSocket
{
	private VirtualAdapter _virtualAdapter;
	private String _localIPAddress;
	private int _localPort;
	private volatile boolean __isClosed;
	private ExecutorService _receiveExecutor = Executors.newSingleThreadExecutor(_daemonThreads);
	private ExecutorService _sendExecutor = Executors.newSingleThreadExecutor(_daemonThreads);

	/**
	 * How long a waiting receive sleeps between checks that the socket is still open.
	 */
	private static final int _closedCheckInterval = 100;

	private static final ThreadFactory _daemonThreads = new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread thread = new Thread(runnable, "VirtualUdpSocket");
			thread.setDaemon(true);
			return thread;
		}
	};

	public VirtualUdpSocket(VirtualAdapter virtualAdapter)
	{
		_virtualAdapter = virtualAdapter;
	}

	public boolean getIsClosed()
	{
		return __isClosed;
	}

	public String getLocalIPAddress()
	{
		return _localIPAddress;
	}

	public int getLocalPort()
	{
		return _localPort;
	}

	public void bind(String ipAddress, int port) throws Exception
	{
		// Same rule as VirtualTcpSocket: the address must be the adapter's own.
		if (ipAddress == null ? _virtualAdapter.getIPAddress() != null : !ipAddress.equals(_virtualAdapter.getIPAddress()))
		{
			throw new Exception("Cannot bind to IP address. Virtual adapter IP address must match.");
		}
		_localIPAddress = ipAddress;
		_localPort = port;
	}

	/**
	 * A receive that is waiting ends with an error, then complete.
	 */
	public void close()
	{
		__isClosed = true;
		_receiveExecutor.shutdown();
		_sendExecutor.shutdown();
	}

	/**
	 * Sends at once on the caller's thread and returns the number of bytes sent.
	 */
	public int send(byte[] data, String ipAddress, int port) throws Exception
	{
		if (__isClosed)
		{
			throw new Exception("Socket closed.");
		}
		VirtualPacket packet = new VirtualPacket();
		packet.setSourceIPAddress(getLocalIPAddress());
		packet.setSourcePort(getLocalPort());
		packet.setPayload(data);
		_virtualAdapter.getNetwork().send(packet, ipAddress, port);
		return data.length;
	}

	/**
	 * Receives one datagram: onData then onComplete, or onError then onComplete once the socket
	 * closes.
	 */
	public void receiveAsync(final ReceiveRequest request)
	{
		try
		{
			_receiveExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					receive(request);
				}
			});
		}
		catch (Exception ex)
		{
			// Closed: nothing more is queued, so the request ends here.
			raiseReceiveError(request, new Exception("Socket closed.", ex));
			raiseReceiveComplete(request);
		}
	}

	private void receive(ReceiveRequest request)
	{
		VirtualPacket packet = null;
		try
		{
			while (packet == null && !__isClosed)
			{
				packet = _virtualAdapter.getDelivery(getLocalPort(), _closedCheckInterval);
			}
		}
		catch (InterruptedException ex)
		{
			packet = null;
		}

		if (packet == null)
		{
			raiseReceiveError(request, new Exception("Socket closed."));
		}
		else if (request.getOnData() != null)
		{
			ReceiveDataArgs args = new ReceiveDataArgs();
			copyRequest(request, args, request.getTag());
			args.setData(packet.getPayload());
			args.setAddress(packet.getSourceIPAddress());
			args.setPort(packet.getSourcePort());
			request.getOnData().invoke(args);
		}
		raiseReceiveComplete(request);
	}

	/**
	 * Sends on the send thread: onSuccess then onComplete, or onError then onComplete.
	 */
	public void sendAsync(final SendRequest request)
	{
		try
		{
			_sendExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					sendRequest(request);
				}
			});
		}
		catch (Exception ex)
		{
			raiseSendError(request, new Exception("Socket closed.", ex));
			raiseSendComplete(request);
		}
	}

	private void sendRequest(SendRequest request)
	{
		try
		{
			send(request.getData(), request.getAddress(), request.getPort());
			if (request.getOnSuccess() != null)
			{
				SendSuccessArgs args = new SendSuccessArgs();
				copyRequest(request, args, request.getTag());
				args.setData(request.getData());
				args.setAddress(request.getAddress());
				args.setPort(request.getPort());
				request.getOnSuccess().invoke(args);
			}
		}
		catch (Exception ex)
		{
			raiseSendError(request, ex);
		}
		raiseSendComplete(request);
	}

	private void raiseReceiveError(ReceiveRequest request, Exception error)
	{
		if (request.getOnError() != null)
		{
			ReceiveErrorArgs args = new ReceiveErrorArgs();
			copyRequest(request, args, request.getTag());
			args.setError(error);
			request.getOnError().invoke(args);
		}
	}

	private void raiseReceiveComplete(ReceiveRequest request)
	{
		if (request.getOnComplete() != null)
		{
			ReceiveCompleteArgs args = new ReceiveCompleteArgs();
			copyRequest(request, args, request.getTag());
			request.getOnComplete().invoke(args);
		}
	}

	private void raiseSendError(SendRequest request, Exception error)
	{
		if (request.getOnError() != null)
		{
			SendErrorArgs args = new SendErrorArgs();
			copyRequest(request, args, request.getTag());
			args.setData(request.getData());
			args.setAddress(request.getAddress());
			args.setPort(request.getPort());
			args.setError(error);
			request.getOnError().invoke(args);
		}
	}

	private void raiseSendComplete(SendRequest request)
	{
		if (request.getOnComplete() != null)
		{
			SendCompleteArgs args = new SendCompleteArgs();
			copyRequest(request, args, request.getTag());
			args.setData(request.getData());
			args.setAddress(request.getAddress());
			args.setPort(request.getPort());
			request.getOnComplete().invoke(args);
		}
	}

	private void copyRequest(DynamicObject request, SocketEvent args, Object tag)
	{
		args.setDynamicProperties(request.getDynamicProperties());
		args.setTag(tag);
		VirtualUdpSocketExtensions.setVirtualSocket(args, this);
	}
}
