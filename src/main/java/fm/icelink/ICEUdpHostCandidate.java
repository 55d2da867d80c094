/*
 * Represents a local UDP host candidate bound to a real or virtual UDP socket, and links its
 * message broker to the candidate event handlers. The full constructor creates an
 * ICEUdpMessageBroker over the sockets and wires its five events to this candidate. Outgoing sends
 * are forwarded to the handlers held by the superclass. Incoming requests and data are raised with
 * either this candidate or its relayed candidate as the receiver. Derived reflexive and relayed
 * candidates are linked afterwards through setters.
 */
package fm.icelink;

import app.chat.BiConsumerDataSend;
import app.chat.DataReceiveHandler;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.ConsumerChain;
import app.chat.UdpSocket;

class ICEUdpHostCandidate extends ICEUdpCandidate {

	/*****************************
	* Fields                    *
	*****************************/

	private static byte _typePreference = 126;

	/*****************************
	* Private Fields            *
	*****************************/

	private int localPreference;

	private long _adapterSpeed;
	private String _mask;
	private ICEUdpPeerReflexiveCandidate _peerReflexiveCandidate;
	private StreamProtocol _protocol;
	/**
	 * Traffic that the broker marks as relayed is attributed to this candidate in raiseData and
	 * raiseRequest.
	 */
	private ICEUdpRelayedCandidate _relayedCandidate;
	private ICEUdpServerReflexiveCandidate _serverReflexiveCandidate;
	private UdpSocket _socket;
	private VirtualUdpSocket _virtualSocket;

	/*****************************
	* Properties                *
	*****************************/

	public long getAdapterSpeed() {
		return _adapterSpeed;
	}

	public int getLocalPreference() {
		return localPreference;
	}

	public String getMask() {
		return _mask;
	}

	public ICEUdpPeerReflexiveCandidate getPeerReflexiveCandidate() {
		return _peerReflexiveCandidate;
	}

	StreamProtocol getProtocol() {
		return _protocol;
	}

	public ICEUdpRelayedCandidate getRelayedCandidate() {
		return _relayedCandidate;
	}

	/**
	 * A host candidate has no server, so this always returns null.
	 */
	@Override
	public TransportAddress getServerAddress() {
		return null;
	}

	public ICEUdpServerReflexiveCandidate getServerReflexiveCandidate() {
		return _serverReflexiveCandidate;
	}

	public UdpSocket getSocket() {
		return _socket;
	}

	public VirtualUdpSocket getVirtualSocket() {
		return _virtualSocket;
	}

	/*****************************
	* Constructor               *
	*****************************/

	public ICEUdpHostCandidate(String foundation,
	                           int componentId,
	                           int priority,
	                           String ipAddress,
	                           int port) {
		// This constructor creates no message broker, so calls that need one, such as
		// setLocalPreference, rely on a broker being set elsewhere.
		super(foundation,
		      componentId,
		      priority,
		      ipAddress,
		      port);
		super.updateFromBaseCandidate(this);
	}

	public ICEUdpHostCandidate(final UdpSocket socket,
	                           final VirtualUdpSocket virtualSocket,
	                           int componentId,
	                           String localAddress,
	                           int localPort,
	                           long adapterSpeed,
	                           String mask,
	                           StreamProtocol protocol) throws Exception {
		// When socket is null, the virtual socket supplies the address and port, so at least one
		// of the two must be non-null.
		super(socket == null ? virtualSocket.getLocalIPAddress() : socket.getLocalAddress(),
		      socket == null ? virtualSocket.getLocalPort() : socket.getLocalPort(),
		      componentId,
		      localAddress,
		      localPort);

		setProtocol(protocol);
		setSocket(socket);
		setVirtualSocket(virtualSocket);
		setAdapterSpeed(adapterSpeed);
		setMask(mask);
		super.updateFromBaseCandidate(this);

		// The broker is created after the fields are set, and it must exist before the handlers
		// below are attached to it.
		super.setMessageBroker(new ICEUdpMessageBroker(socket, virtualSocket, protocol));

		final ICEUdpHostCandidate hostCandidate = this;
		// Exceptions thrown inside each handler are caught and dropped, so they do not reach the
		// broker.
		super.getMessageBroker().setOnSendRequest(new ConsumerChain<ICESendRequestArgs>() {
			@Override
			public void invoke(ICESendRequestArgs args) {
				try {
					hostCandidate.processSendRequest(args);
				}
				catch (Exception ex) {
				}
			}
		});
		super.getMessageBroker().setOnSendResponse(new ConsumerChain<ICESendResponseArgs>() {
			@Override
			public void invoke(ICESendResponseArgs args) {
				try {
					hostCandidate.processSendResponse(args);
				}
				catch (Exception ex) {
				}
			}
		});
		// Outgoing events are forwarded to the superclass handlers, so those must be set before
		// the broker sends anything.
		super.getMessageBroker().setOnSendData(new BiConsumerDataSend<byte[],TransportAddress,TransportAddress>() {
			@Override
			public void invoke(byte[] bytes, TransportAddress destinationAddress, TransportAddress sourceAddress) {
				try {
					hostCandidate.processSendData(bytes, destinationAddress, sourceAddress);
				}
				catch (Exception ex) {
				}
			}
		});
		// Incoming requests and data go to raiseRequest and raiseData, which choose the receiving
		// candidate.
		super.getMessageBroker().setOnRequest(new DataReceiveHandler<STUNMessage,TransportAddress,Boolean,Integer>() {
			@Override
			public void invoke(STUNMessage message, TransportAddress remoteAddress, Boolean isRelayed, Integer discardedPacketCount) {
				try {
					hostCandidate.processRequest(message, remoteAddress, isRelayed, discardedPacketCount);
				}
				catch (Exception ex) {
				}
			}
		});
		super.getMessageBroker().setOnData(new DataReceiveHandler<byte[],TransportAddress,Boolean,Integer>() {
			@Override
			public void invoke(byte[] bytes, TransportAddress remoteAddress, Boolean isRelayed, Integer discardedPacketCount) {
				try {
					hostCandidate.processData(bytes, remoteAddress, isRelayed, discardedPacketCount);
				}
				catch (Exception ex) {
				}
			}
		});
	}

	/*****************************
	* Methods                   *
	*****************************/

	private void processData(byte[] bytes, TransportAddress remoteAddress, boolean isRelayed, int discardedPacketCount) {
		raiseData(bytes, remoteAddress, isRelayed, discardedPacketCount);
	}

	private void processRequest(STUNMessage message, TransportAddress remoteAddress, boolean isRelayed, int discardedPacketCount) {
		raiseRequest(message, remoteAddress, isRelayed, discardedPacketCount);
	}

	private void processSendData(byte[] bytes, TransportAddress destinationAddress, TransportAddress sourceAddress) {
		super.getOnSendData().invoke(bytes, destinationAddress, sourceAddress);
	}

	private void processSendRequest(ICESendRequestArgs args) {
		super.getOnSendRequest().invoke(args);
	}

	private void processSendResponse(ICESendResponseArgs args) {
		super.getOnSendResponse().invoke(args);
	}

	/**
	 * Discarded packets produce only a debug log for data, while raiseRequest logs them as a
	 * warning.
	 */
	void raiseData(byte[] data,
	               TransportAddress remoteAddress,
	               boolean isRelayed,
	               int discardedPacketCount) {
		// Check whether any packets were discarded.
		if (discardedPacketCount > 0) {
			if (LogDispatcher.isDebugEnabled()) {
				LogDispatcher.debug("{0} packets discarded while receiving data for {1} stream.", new String[] {IntegerStrings.integerToString(discardedPacketCount), super.getSdpMediaType()});
			}
		}

		// Relayed traffic is reported as arriving at the relayed candidate; if none has been set,
		// the handler receives null.
		ICEUdpCandidate candidate = isRelayed ? getRelayedCandidate() : (ICEUdpCandidate)this;
		super.getOnData().invoke(data, candidate, remoteAddress);
	}

	void raiseRequest(STUNMessage message,
	                  TransportAddress remoteAddress,
	                  boolean isRelayed,
	                  int discardedPacketCount) {
		// Check whether any packets were discarded.
		if (discardedPacketCount > 0) {
			if (LogDispatcher.isWarnEnabled()) {
				LogDispatcher.warn("{0} packets discarded while receiving peer check for {1} stream.", new String[] {IntegerStrings.integerToString(discardedPacketCount), super.getSdpMediaType()});
			}
		}

		ICEUdpCandidate candidate = isRelayed ? getRelayedCandidate() : (ICEUdpCandidate)this;
		// Passing the chosen candidate lets the handler tell which local candidate received the
		// check.
		super.getOnSTUNMessage().invoke(message, candidate, remoteAddress);
	}

	public void setAdapterSpeed(long value) {
		_adapterSpeed = value;
	}

	/**
	 * Requires a message broker. The preference is handed to the broker and combined with the type
	 * preference of 126 into a new priority.
	 */
	public void setLocalPreference(int value) {
		localPreference = value;
		super.getMessageBroker().setLocalPreference(localPreference);
		super.setPriority(_typePreference, localPreference);
	}

	public void setMask(String value) {
		_mask = value;
	}

	public void setPeerReflexiveCandidate(ICEUdpPeerReflexiveCandidate value) {
		_peerReflexiveCandidate = value;
	}

	private void setProtocol(StreamProtocol value) {
		_protocol = value;
	}

	/**
	 * Replaces any earlier link; raiseData and raiseRequest use whatever value is current when
	 * traffic arrives.
	 */
	public void setRelayedCandidate(ICEUdpRelayedCandidate value) {
		_relayedCandidate = value;
	}

	public void setServerReflexiveCandidate(ICEUdpServerReflexiveCandidate value) {
		_serverReflexiveCandidate = value;
	}

	private void setSocket(UdpSocket value) {
		_socket = value;
	}

	private void setVirtualSocket(VirtualUdpSocket virtualSocket) {
		_virtualSocket = virtualSocket;
	}
}
