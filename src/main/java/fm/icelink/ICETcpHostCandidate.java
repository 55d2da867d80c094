/*
 * A host candidate over a stream connection: it takes its local address and port from a real or
 * virtual TCP socket, builds a message broker over that socket and wires the broker's five events
 * back into itself. Outgoing requests, responses and data are forwarded to the send handlers on
 * the base candidate. Incoming STUN requests and data are raised with either this candidate or its
 * relayed candidate as the local side. Setting the local preference updates both the broker and
 * the priority.
 */
package fm.icelink;

import app.chat.BiConsumerDataSend;
import app.chat.ConsumerChain;
import app.chat.TcpSocket;

class ICETcpHostCandidate extends ICETcpCandidate
{
	public long getAdapterSpeed()
	{
		return this._adapterSpeed;
	}

	private long _adapterSpeed;

	public int getLocalPreference()
	{
		return this._localPreference;
	}

	private int _localPreference;

	StreamProtocol getProtocol()
	{
		return this._protocol;
	}

	private StreamProtocol _protocol;

	public ICETcpRelayedCandidate getRelayedCandidate()
	{
		return this._relayedCandidate;
	}

	public void setRelayedCandidate(ICETcpRelayedCandidate value)
	{
		this._relayedCandidate = value;
	}

	private ICETcpRelayedCandidate _relayedCandidate;

	/**
	 * Always returns null for this class; any relayed candidate is kept separately in
	 * _relayedCandidate.
	 */
	@Override
	public TransportAddress getServerAddress()
	{
		return null;
	}

	public TcpSocket getSocket()
	{
		return this._socket;
	}

	private TcpSocket _socket;

	public VirtualTcpSocket getVirtualSocket()
	{
		return this._virtualSocket;
	}

	private VirtualTcpSocket _virtualSocket;

	/**
	 * Fixed type preference that setLocalPreference passes to setPriority together with the local
	 * preference; shared by every instance.
	 */
	private static byte _typePreference = 126;

	/**
	 * Builds a candidate from an address and port alone, with no socket, broker or handlers.
	 */
	public ICETcpHostCandidate(String ipAddress, int port, int sdpMediaLineIndex, String sdpMediaId, int sdpMediaLineIndexAndId)
	{
		super(ipAddress, port, sdpMediaLineIndex, sdpMediaId, sdpMediaLineIndexAndId);

		super.updateFromBaseCandidate(this);
	}

	public ICETcpHostCandidate(TcpSocket socket, VirtualTcpSocket virtualSocket, int sdpMediaLineIndex, String sdpMediaId, int sdpMediaLineIndexAndId, long adapterSpeed, StreamProtocol protocol) throws Exception
	{
		// Address and port come from socket when it is given and from virtualSocket otherwise, so
		// at least one of them must be non-null.
		super(socket == null ? virtualSocket.getLocalIPAddress() : socket.getLocalIPAddress(), socket == null ? virtualSocket.getLocalPort() : socket.getLocalPort(), sdpMediaLineIndex, sdpMediaId, sdpMediaLineIndexAndId);

		this.setProtocol(protocol);

		this.setSocket(socket);
		this.setVirtualSocket(virtualSocket);
		this.setAdapterSpeed(adapterSpeed);
		super.updateFromBaseCandidate(this);
		super.setMessageBroker(new ICETcpMessageBroker(socket, virtualSocket, protocol));
		// host gives the anonymous handlers below a reference to this candidate; each handler
		// catches any exception from its forwarding call so it goes no further.
		final ICETcpHostCandidate host = this;
		super.getMessageBroker().setOnSendRequest(new ConsumerChain<ICESendRequestArgs>()
		{
			@Override
			public void invoke(ICESendRequestArgs e)
			{
				try
				{
					host.processSendRequest(e);
				}
				catch (Exception err)
				{

				}
			}
		});
		super.getMessageBroker().setOnSendResponse(new ConsumerChain<ICESendResponseArgs>()
		{
			@Override
			public void invoke(ICESendResponseArgs e)
			{
				try
				{
					host.processSendResponse(e);
				}
				catch (Exception err)
				{

				}
			}
		});
		super.getMessageBroker().setOnSendData(new BiConsumerDataSend<byte[], TransportAddress, TransportAddress>()
		{
			@Override
			public void invoke(byte[] value, TransportAddress remoteAddress, TransportAddress localAddress)
			{
				try
				{
					host.processSendData(value, remoteAddress, localAddress);
				}
				catch (Exception err)
				{

				}
			}
		});
		// The Boolean flag tells whether the message came through TURN, which raiseRequest and
		// raiseData use to pick the local candidate.
		super.getMessageBroker().setOnRequest(new BiConsumerDataSend<STUNMessage, TransportAddress, Boolean>()
		{
			@Override
			public void invoke(STUNMessage request, TransportAddress remoteAddress, Boolean isTurnIndication)
			{
				try
				{
					host.processRequest(request, remoteAddress, isTurnIndication);
				}
				catch (Exception err)
				{

				}
			}
		});
		super.getMessageBroker().setOnData(new BiConsumerDataSend<byte[], TransportAddress, Boolean>()
		{
			@Override
			public void invoke(byte[] buffer, TransportAddress remoteAddress, Boolean isTurnChannel)
			{
				try
				{
					host.processData(buffer, remoteAddress, isTurnChannel);
				}
				catch (Exception err)
				{

				}
			}
		});
	}

	private void processData(byte[] data, TransportAddress remoteAddress, boolean isTurnChannel)
	{
		this.raiseData(data, remoteAddress, isTurnChannel);
	}

	private void processRequest(STUNMessage request, TransportAddress remoteAddress, boolean isTurnIndication)
	{
		this.raiseRequest(request, remoteAddress, isTurnIndication);
	}

	/**
	 * These three send paths pass broker output straight to the handlers on the base candidate, so
	 * those handlers must be assigned before the broker sends anything.
	 */
	private void processSendData(byte[] data, TransportAddress remoteAddress, TransportAddress localAddress)
	{
		super.getOnSendData().invoke(data, remoteAddress, localAddress);
	}

	private void processSendRequest(ICESendRequestArgs e)
	{
		super.getOnSendRequest().invoke(e);
	}

	private void processSendResponse(ICESendResponseArgs e)
	{
		super.getOnSendResponse().invoke(e);
	}

	// Traffic that came through a TURN relay is attributed to the relayed candidate.
	void raiseData(byte[] data, TransportAddress remoteAddress, boolean isTurnChannel)
	{
		ICETcpCandidate localCandidate = isTurnChannel ? this.getRelayedCandidate() : this;
		super.getOnData().invoke(data, localCandidate, remoteAddress);
	}

	void raiseRequest(STUNMessage request, TransportAddress remoteAddress, boolean isTurnIndication)
	{
		ICETcpCandidate localCandidate = isTurnIndication ? this.getRelayedCandidate() : this;
		super.getOnSTUNMessage().invoke(request, localCandidate, remoteAddress);
	}

	public void setAdapterSpeed(long value)
	{
		this._adapterSpeed = value;
	}

	/**
	 * The value is stored, handed to the broker, then combined with _typePreference to recompute
	 * the priority.
	 */
	public void setLocalPreference(int value)
	{
		this._localPreference = value;

		super.getMessageBroker().setLocalPreference(value);

		super.setPriority(ICETcpHostCandidate._typePreference, this._localPreference);
	}

	private void setProtocol(StreamProtocol value)
	{
		this._protocol = value;
	}

	private void setSocket(TcpSocket value)
	{
		this._socket = value;
	}

	private void setVirtualSocket(VirtualTcpSocket value)
	{
		this._virtualSocket = value;
	}

}
