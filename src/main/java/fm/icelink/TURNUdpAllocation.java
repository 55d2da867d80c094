package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.Holder;
import app.chat.ReceiveCompleteArgs;
import app.chat.ReceiveDataArgs;
import app.chat.ReceiveErrorArgs;
import app.chat.ReceiveRequest;
import app.chat.UdpSocket;

/**
 * A TURN allocation with a UDP relay socket (real or virtual). Datagrams from peers are raised
 * through onDataReceived; the Server relays them to the client as Data indications through the
 * server socket the allocation was created on. sendData relays a Send indication's data to a peer.
 */
class TURNUdpAllocation extends TURNAllocation
{
	private UdpSocket _serverSocket;
	private VirtualUdpSocket _virtualServerSocket;
	private UdpSocket _relaySocket;
	private VirtualUdpSocket _virtualRelaySocket;
	private ConsumerChain<TURNDataReceivedArgs> _onDataReceived;
	private ReceiveRequest _receiveRequest;
	private boolean _receiving = false;
	private Object _receivingLock = new Object();

	/**
	 * @param serverSocket the server socket the Allocate request came in on (or null)
	 * @param virtualServerSocket its virtual form (or null)
	 * @param relaySocket the bound relay socket (or null)
	 * @param virtualRelaySocket its virtual form (or null)
	 */
	public TURNUdpAllocation(UdpSocket serverSocket, VirtualUdpSocket virtualServerSocket, byte[] transactionId, byte[] reservation, UdpSocket relaySocket, VirtualUdpSocket virtualRelaySocket, TransportAddress clientAddress, String username, String realm, int lifetime, ConsumerChain<TURNDataReceivedArgs> onDataReceived, ConsumerChain<TransportAddress> onExpired) throws Exception
	{
		super(transactionId, reservation, clientAddress, username, realm, lifetime, onExpired);
		if (relaySocket == null && virtualRelaySocket == null)
		{
			throw new Exception("relay socket cannot be null");
		}
		_serverSocket = serverSocket;
		_virtualServerSocket = virtualServerSocket;
		_relaySocket = relaySocket;
		_virtualRelaySocket = virtualRelaySocket;
		_onDataReceived = onDataReceived;
	}

	/** Gets the server socket the allocation was created on. */
	public UdpSocket getServerSocket()
	{
		return _serverSocket;
	}

	public VirtualUdpSocket getVirtualServerSocket()
	{
		return _virtualServerSocket;
	}

	private boolean getIsClosed()
	{
		return (_relaySocket != null) ? _relaySocket.isClosed() : _virtualRelaySocket.getIsClosed();
	}

	@Override
	public String getLocalIPAddress()
	{
		return (_relaySocket != null) ? _relaySocket.getLocalAddress() : _virtualRelaySocket.getLocalIPAddress();
	}

	@Override
	public int getLocalPort()
	{
		return (_relaySocket != null) ? _relaySocket.getLocalPort() : _virtualRelaySocket.getLocalPort();
	}

	/**
	 * Starts the receive loop on the relay socket; later calls do nothing.
	 */
	public void startReceiving()
	{
		synchronized (_receivingLock)
		{
			if (_receiving)
			{
				return;
			}
			_receiving = true;
		}

		final TURNUdpAllocation allocation = this;
		_receiveRequest = new ReceiveRequest(null);
		_receiveRequest.setOnData(new ConsumerChain<ReceiveDataArgs>()
		{
			@Override
			public void invoke(ReceiveDataArgs e)
			{
				try
				{
					allocation.receiveData(e);
				}
				catch (Exception ex) { }
			}
		});
		_receiveRequest.setOnError(new ConsumerChain<ReceiveErrorArgs>()
		{
			@Override
			public void invoke(ReceiveErrorArgs e) { }
		});
		_receiveRequest.setOnComplete(new ConsumerChain<ReceiveCompleteArgs>()
		{
			@Override
			public void invoke(ReceiveCompleteArgs e)
			{
				allocation.receive();
			}
		});
		receive();
	}

	/** Queues the next receive, unless the relay socket is closed. The socket calls back. */
	private void receive()
	{
		if (getIsClosed())
		{
			return;
		}
		try
		{
			if (_relaySocket != null)
			{
				_relaySocket.receive(_receiveRequest, new Holder<ReceiveDataArgs>(null), new Holder<ReceiveErrorArgs>(null), new Holder<ReceiveCompleteArgs>(null));
			}
			else
			{
				_virtualRelaySocket.receiveAsync(_receiveRequest);
			}
		}
		catch (Exception ex)
		{
			close();
		}
	}

	private void receiveData(ReceiveDataArgs e)
	{
		if (_onDataReceived != null)
		{
			_onDataReceived.invoke(new TURNDataReceivedArgs(this, e.getData(), new TransportAddress(e.getAddress(), e.getPort())));
		}
	}

	/**
	 * Sends data from the relay socket to a peer.
	 * @param exception set to the failure, if any
	 * @return true when the data was sent
	 */
	public boolean sendData(byte[] data, TransportAddress peerAddress, Holder<Exception> exception)
	{
		try
		{
			if (_relaySocket != null)
			{
				_relaySocket.sendTo(data, peerAddress.getIPAddress(), peerAddress.getPort());
			}
			else
			{
				_virtualRelaySocket.send(data, peerAddress.getIPAddress(), peerAddress.getPort());
			}
			exception.setValue(null);
			return true;
		}
		catch (Exception ex)
		{
			exception.setValue(ex);
			return false;
		}
	}

	@Override
	public void close()
	{
		super.close();
		try
		{
			if (_relaySocket != null)
			{
				_relaySocket.close();
			}
			else
			{
				_virtualRelaySocket.close();
			}
		}
		catch (Exception ex) { }
	}
}
