/*
 * Runs a STUN and TURN server that answers binding requests and, while a relay callback is set,
 * manages relay allocations, permissions, refreshes, send indications and port reservations. The
 * server listens either on UDP sockets bound to local addresses or, when a VirtualAdapter is set
 * before start, on virtual sockets. start binds the listeners, seeds the nonce and starts a
 * receive loop whose callbacks pass each datagram through processBuffer, process and sendResponse;
 * stop closes the sockets and then tears down reservations and allocations. Each relay request
 * goes through the nonce check, authentication by the relay callback, and then a lookup in the
 * allocation map, keyed by the client address string and guarded by _allocationsLock.
 * Request-received handlers run before each request is handled and can cancel it;
 * request-processed handlers run after it succeeds.
 */
package fm.icelink;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.Base64Codec;
import app.chat.BooleanHolder;
import app.chat.ByteArrays;
import app.chat.ConsumerChain;
import app.chat.DelayedCallback;
import app.chat.DetailedResult;
import app.chat.DynamicObject;
import app.chat.FailureResult;
import app.chat.FunctionChain;
import app.chat.Guid;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.IntegerStrings;
import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.LoadResult;
import app.chat.LongFormatter;
import app.chat.MathUtil;
import app.chat.MergeUtils;
import app.chat.RandomGenerator;
import app.chat.ReceiveCompleteArgs;
import app.chat.ReceiveDataArgs;
import app.chat.ReceiveErrorArgs;
import app.chat.ReceiveRequest;
import app.chat.Strings;
import app.chat.SuccessResult;
import app.chat.TcpSocket;
import app.chat.UdpSocket;

/**
 * A protocol server for processing STUN and TURN requests and emitting relevant events.
 */
public class Server extends DynamicObject
{
	/**
	 * Guards _nextUdpPort in tryAllocateUdpSocket. Because it is static, this one monitor is
	 * shared by every Server instance, so concurrent UDP port picks across servers are serialised.
	 */
	private static Object _nextUdpPortLock = new Object();
	/**
	 * Guards _nextTcpPort in tryAllocateTcpSocket; it is static, so one monitor is shared by every
	 * Server instance.
	 */
	private static Object _nextTcpPortLock = new Object();
	/**
	 * When true, processAllocateRequest ignores a LIFETIME attribute in the request and uses
	 * getDefaultAllocateLifetime instead.
	 */
	private boolean _forceDefaultAllocateLifetime;
	/**
	 * When true, processRefreshRequest ignores a requested non-zero lifetime and uses
	 * getDefaultRefreshLifetime. A requested lifetime of 0 still deletes the allocation.
	 */
	private boolean _forceDefaultRefreshLifetime;
	/**
	 * The timer that rotates _nonce. processNonce replaces it with a new timer each time it fires,
	 * and stop stops whichever timer is current.
	 */
	private DelayedCallback _nonceTimer;
	/**
	 * When not null or empty, createAllocateResponse advertises this address as the relayed
	 * address instead of the allocation's local IP. start also uses it to choose which
	 * private-address warning to log.
	 */
	private String _publicIPAddress;
	/**
	 * The realm that createExceptionResponse attaches to 401 and 438 error responses so the client
	 * can compute its long-term key. The constructor fills it with a random value.
	 */
	private String _realm;
	/**
	 * Handlers invoked by raiseAfterEvent once a request has been handled.
	 */
	private ConsumerChain<ServerEventArgs> _requestProcessed;
	/**
	 * Handlers invoked by raiseBeforeEvent before a request is handled. Any of them can cancel the
	 * request by setting the cancelled flag on the event args.
	 */
	private ConsumerChain<ServerEventArgs> _requestReceived;
	/**
	 * When false, checkNonce accepts every request whether or not it carries a nonce.
	 */
	private boolean _staleNonceSecurity;
	/**
	 * Chooses the socket mode. When it is non-null at start, the server creates only virtual
	 * sockets and leaves the real socket arrays null.
	 */
	private VirtualAdapter _virtualAdapter;
	/**
	 * Non-null only in real-socket mode, even when it is empty. Many helpers test this field to
	 * choose between real and virtual sockets and between _reservations and _virtualReservations.
	 */
	private UdpSocket[] _udpSockets = null;
	/**
	 * In real-socket mode start sets this to an array, possibly empty. createTcpSocket tests it
	 * for null to choose real or virtual relay sockets.
	 */
	private TcpSocket[] _tcpSockets = null;
	/**
	 * Set only in virtual mode, to the single listening socket bound on the adapter's IP.
	 */
	private VirtualUdpSocket[] _virtualUdpSockets = null;
	private VirtualTcpSocket[] _virtualTcpSockets = null;
	/**
	 * Volatile because the receive and accept completion callbacks read it on other threads to
	 * decide whether to issue another receive or accept.
	 */
	private volatile boolean _running = false;
	/**
	 * The current nonce. Requests must echo it exactly while stale-nonce security is on.
	 * processNonce replaces it on every timer tick.
	 */
	private String _nonce = null;
	/**
	 * Non-null means relaying is enabled. process, getRelayEnabled and tryAuthenticate each read
	 * this field to decide whether to handle TURN requests.
	 */
	private FunctionChain<RelayAuthenticateArgs, RelayAuthenticateResult> _relayAuthenticate = null;
	/**
	 * Lower bound of the relay port range that tryAllocateUdpSocket and tryAllocateTcpSocket cycle
	 * through.
	 */
	private int __relayPortMin = 49152;
	private int __relayPortMax = 65535;
	/**
	 * The allocate and refresh lifetimes are in seconds. Their setters clamp them against the
	 * fixed minimum of 600 and the configured maximums.
	 */
	private int __defaultAllocateLifetime = 600;
	private int __maxAllocateLifetime = 3600;
	private int __defaultRefreshLifetime = 600;
	private int __maxRefreshLifetime = 3600;
	/**
	 * Created lazily on the first udpReceive and then reused for every receive on every listening
	 * socket; it carries the three UDP callbacks.
	 */
	private ReceiveRequest _udpReceiveArgs = null;
	/**
	 * Created lazily on the first tcpAccept and reused for every accept.
	 */
	private LoadResult _tcpAcceptArgs = null;
	/**
	 * Live allocations keyed by TransportAddress.toString of the client. processAllocateRequest,
	 * tryGetAllocation, onAllocationExpired and removeAllocation all build the key this way, so a
	 * client has at most one allocation per address and port.
	 */
	private HashMap<String, TURNAllocation> _allocations = new HashMap<String, TURNAllocation>();
	private Object _allocationsLock = new Object();
	/**
	 * Reserved next-higher UDP sockets in real-socket mode, keyed by the Base64 text of their
	 * 8-byte reservation token.
	 */
	private HashMap<String, UdpSocket> _reservations = new HashMap<String, UdpSocket>();
	/**
	 * The virtual-socket counterpart of _reservations. Only one of the two maps is used, depending
	 * on whether _udpSockets is null.
	 */
	private HashMap<String, VirtualUdpSocket> _virtualReservations = new HashMap<String, VirtualUdpSocket>();
	private Object _reservationsLock = new Object();
	/**
	 * Next relay port to try. 0 means it has not been seeded yet, and the first allocation sets it
	 * to the port minimum.
	 */
	private int _nextUdpPort = 0;
	private int _nextTcpPort = 0;
	/**
	 * TCP data connections keyed by the text LongFormatter makes from the connection id. The add,
	 * remove and lookup methods all format the id the same way.
	 */
	private HashMap<String, TURNTcpConnection> _tcpConnections = new HashMap<String, TURNTcpConnection>();
	private Object _tcpConnectionsLock = new Object();
	/**
	 * Set once by the constructor, which throws when true is passed. start and stop use this flag
	 * to decide whether to touch TCP sockets.
	 */
	private boolean __tcpEnabled;
	/**
	 * These six chains are built in the constructor. Each wraps one private handler and swallows
	 * its exceptions, so a failing handler never propagates into the socket layer.
	 */
	private ConsumerChain<ReceiveDataArgs> _udpReceiveSuccessEvent;
	private ConsumerChain<ReceiveErrorArgs> _udpReceiveFailureEvent;
	private ConsumerChain<ReceiveCompleteArgs> _udpReceiveCompleteEvent;
	private ConsumerChain<DetailedResult> _tcpAcceptSuccessEvent;
	private ConsumerChain<FailureResult> _tcpAcceptFailureEvent;
	private ConsumerChain<SuccessResult> _tcpAcceptCompleteEvent;

	/**
	 * Merges the handler into the processed chain and returns the same instance, which the caller
	 * must keep and later pass to removeRequestProcessed to split it out again.
	 */
	public ConsumerChain<ServerEventArgs> addRequestProcessed(final ConsumerChain<ServerEventArgs> handler)
	{
		_requestProcessed = MergeUtils.merge(_requestProcessed, handler);
		return handler;
	}

	/**
	 * Merges a handler that runs before each binding, allocate, refresh, create-permission or send
	 * step and can cancel it. Keep the returned instance for removeRequestReceived.
	 */
	public ConsumerChain<ServerEventArgs> addRequestReceived(final ConsumerChain<ServerEventArgs> handler)
	{
		_requestReceived = MergeUtils.merge(_requestReceived, handler);
		return handler;
	}
	
	/**
	 * Registers a TCP data connection. tryGetTcpConnection and removeTcpConnection find it by the
	 * same formatted connection id.
	 */
	void addTcpConnection(final TURNTcpConnection connection)
	{
		synchronized (_tcpConnectionsLock)
		{
			HashMapUtil.put(_tcpConnections, LongFormatter.format(connection.getConnectionId()), connection);
		}
	}

	/**
	 * Keeps trying successive ports until one TCP relay socket is created. It returns only on
	 * success, and each failed attempt advances the shared port counter.
	 */
	private void allocateTcpSocket(final TransportAddress relayedAddress, final TransportAddress clientAddress, final Holder<TcpSocket> tcpSocket, final Holder<VirtualTcpSocket> virtualTcpSocket) throws Exception
	{
		while (!(tryAllocateTcpSocket(relayedAddress, clientAddress, tcpSocket, virtualTcpSocket)));
	}

	/**
	 * Keeps calling tryAllocateUdpSocket until a relay socket (and, when requested, its
	 * reservation) is created. Each attempt consumes the next port from the counter, so busy ports
	 * are skipped in order.
	 */
	private void allocateUdpSocket(final TransportAddress relayedAddress, final STUNEvenPortAttribute evenPort, final TransportAddress clientAddress, final Holder<UdpSocket> udpSocket, final Holder<VirtualUdpSocket> virtualUdpSocket, final Holder<byte[]> reservationKey) throws Exception
	{
		while (!(tryAllocateUdpSocket(relayedAddress, evenPort, clientAddress, udpSocket, virtualUdpSocket, reservationKey)));
	}

	/**
	 * Throws STUNUnauthorizedException when the relay callback rejects the credentials or the
	 * request lacks username, realm or message integrity. On success the long-term key is left in
	 * the key holder so process can sign the response.
	 */
	void authenticate(final STUNMessage request, final TransportAddress relayedAddress, final RelayOperation operation, final Holder<byte[]> key) throws STUNUnauthorizedException
	{
		// Attempt authentication.
		BooleanHolder missingAttributes = new BooleanHolder(false);
		// tryAuthenticate sets the key holder to null on every failure path, so a failed call
		// never leaves a usable key behind.
		boolean authenticate = tryAuthenticate(request, operation, missingAttributes, key);
		boolean missingAttributesValue = missingAttributes.getValue();

		// Throw exception if authentication failed.
		if (!(authenticate))
		{
			// A warning is logged only when all three credential attributes were present but
			// rejected. A request that simply lacks credentials gets the 401 without a log entry.
			if (!(missingAttributesValue))
			{
				if (LogDispatcher.isWarnEnabled())
				{
					String operationName = getRelayOperationName(operation);
					LogDispatcher.warn("Could not process {0} request for {1} - authentication failed.", new String[] { operationName, relayedAddress.toString() });
				}
			}

			// The caller's catch in process passes this to createExceptionResponse, which adds the
			// current nonce and realm when the code is 401.
			throw new STUNUnauthorizedException();
		}
	}

	/**
	 * Checks that a request comes from the same credentials that created the allocation by
	 * comparing its username and realm values with those stored on it. The integrity check itself
	 * was already done by authenticate. For example, an allocation made by user A in realm R
	 * rejects a refresh from the same client address signed as user B.
	 */
	private boolean authorize(final TURNAllocation allocation, final STUNMessage request)
	{
		STUNUsernameAttribute requestUsername = request.getUsername();
		STUNRealmAttribute requestRealm = request.getRealm();
		STUNMessageIntegrityAttribute requestMessageIntegrity = request.getMessageIntegrity();
		// Without all three credential attributes the request cannot be matched to an allocation
		// owner, so authorization fails outright.
		if (requestUsername == null || requestRealm == null || requestMessageIntegrity == null)
		{
			return false;
		}

		String allocationUsername = allocation.getUsername();
		String allocationRealm = allocation.getRealm();
		// Null-safe equality on both fields: a null stored value matches only a null request
		// value, otherwise equals is used.
		return ((allocationUsername == null) ? allocationUsername == requestUsername.getValue() : allocationUsername.equals(requestUsername.getValue())) && ((allocationRealm == null) ? allocationRealm == requestRealm.getValue() : allocationRealm.equals(requestRealm.getValue()));
	}

	/**
	 * Check this message's nonce.
	 * 
	 * @param request The request.
	 * @param missingAttribute The missing attribute indicator.
	 */
	boolean checkNonce(final STUNMessage request, final BooleanHolder missingAttribute)
	{
		// Check stale nonce.
		if (!(getStaleNonceSecurity()))
		{
			// With stale-nonce security off, every request passes and is never reported as missing
			// a nonce.
			missingAttribute.setValue(false);
			return true;
		}

		// Check if nonce is missing.
		STUNNonceAttribute nonceAttribute = request.getNonce();
		if (nonceAttribute == null)
		{
			// A missing nonce is reported separately so the caller can answer with a 401 challenge
			// rather than a 438 stale-nonce error.
			missingAttribute.setValue(true);
			return false;
		}

		// Check for nonce mismatch.
		missingAttribute.setValue(false);
		String nonceValue = nonceAttribute.getValue();
		// The nonce must equal the current _nonce exactly. After processNonce rotates it, a nonce
		// issued earlier fails here and the client receives a 438.
		return ((nonceValue == null) ? nonceValue == _nonce : nonceValue.equals(_nonce));
	}

	/**
	 * Check this message's nonce.
	 * 
	 * @param request The request.
	 * @param relayedAddress The relayed address.
	 * @param operation The relay operation.
	 */
	void checkNonce(final STUNMessage request, final TransportAddress relayedAddress, final RelayOperation operation) throws STUNStaleNonceException, STUNUnauthorizedException
	{
		// Check nonce.
		BooleanHolder missingNonce = new BooleanHolder(false);
		// The boolean overload fills missingNonce, which decides which exception is thrown below.
		boolean nonceCheck = checkNonce(request, missingNonce);
		boolean missingNonceValue = missingNonce.getValue();

		// Throw exception if nonce is invalid.
		if (!(nonceCheck))
		{
			// No nonce produces 401 Unauthorized and a wrong nonce produces 438 Stale Nonce.
			// createExceptionResponse attaches the current nonce and realm to both, so the client
			// can retry with fresh values.
			if (missingNonceValue)
			{
				if (LogDispatcher.isDebugEnabled())
				{
					String operationName = getRelayOperationName(operation);
					LogDispatcher.debug("Could not process {0} request for {1} - missing nonce.", new String[] { operationName, relayedAddress.toString() });
				}

				throw new STUNUnauthorizedException();
			}
			else
			{
				if (LogDispatcher.isDebugEnabled())
				{
					String operationName = getRelayOperationName(operation);
					LogDispatcher.debug("Could not process {0} request for {1} - stale nonce.", new String[] { operationName, relayedAddress.toString() });
				}

				throw new STUNStaleNonceException();
			}
		}
	}

	/**
	 * Builds the success answer for a new or repeated allocate. The relayed address and port come
	 * from the allocation's relay socket, and the mapped addresses come from the client's source
	 * address.
	 */
	private STUNAllocateResponse createAllocateResponse(final STUNAllocateRequest request, final TURNAllocation allocation, final TransportAddress clientAddress) throws Exception
	{
		STUNAllocateResponse response = new STUNAllocateResponse(request.getTransactionId(), true);

		// When a public address is configured, it is advertised instead of the socket's local IP.
		// This lets the server run behind a 1:1 NAT, as the start warning says.
		String ip = Strings.isNullOrEmpty(getPublicIPAddress()) ? allocation.getLocalIPAddress() : getPublicIPAddress();
		int port = allocation.getLocalPort();
		// XOR attributes take the transaction id because the XOR encoding of the address depends
		// on it.
		response.setXorRelayedAddress(new STUNXorRelayedAddressAttribute(ip, port, request.getTransactionId()));
		response.setLifetime(new STUNLifetimeAttribute(allocation.getLastLifetime()));
		// A reservation token is present only when the allocate carried EVEN-PORT with the reserve
		// flag and a next-higher socket was reserved.
		if (allocation.getReservation() != null)
		{
			response.setReservationToken(new STUNReservationTokenAttribute(allocation.getReservation()));
		}
		response.setXorMappedAddress(new STUNXorMappedAddressAttribute(clientAddress.getIPAddress(), clientAddress.getPort(), request.getTransactionId()));
		response.setMappedAddress(new STUNMappedAddressAttribute(clientAddress.getIPAddress(), clientAddress.getPort()));
		return response;
	}

	/**
	 * Create an error response.
	 * 
	 * @param request The request.
	 * @param clientAddress The client address.
	 * @param message The message.
	 */
	STUNMessage createErrorResponse(final STUNMessage request, final TransportAddress clientAddress, final String message)
	{
		// Wraps the text in a plain Exception so that cancelled requests take the same path as
		// thrown errors, with the code decided by createExceptionResponse.
		return createExceptionResponse(request, clientAddress, new Exception(message));
	}

	/**
	 * Create an exception response.
	 * 
	 * @param request The request.
	 * @param clientAddress The client address.
	 * @param ex The exception.
	 */
	STUNMessage createExceptionResponse(final STUNMessage request, final TransportAddress clientAddress, final Exception ex)
	{
		// The error response is built as the error-type sibling of the request's message class and
		// reuses its transaction id, so the client can match it to the request.
		STUNMessage response = STUNMessage.createSiblingMessage(request.getClass(), STUNMessageType.ErrorResponse, request.getTransactionId());

		// A code of 0 means the exception class has no STUN error code. Such exceptions are logged
		// with the client address and reported as 500 Server Error.
		int errorCode = STUNException.getCode(ex.getClass());
		if (errorCode == 0)
		{
			if (LogDispatcher.isErrorEnabled())
			{
				String message = Strings.format("An exception occurred while processing request from {0}.", clientAddress.toString());
				LogDispatcher.error(message, ex);
			}

			errorCode = 500;
		}
		// getReason maps only a fixed set of codes; any other code gets "Unknown Error".
		String errorReason = getReason(errorCode);
		response.setErrorCode(new STUNErrorCodeAttribute(errorCode, errorReason));
		// Only 401 and 438 carry the nonce and realm, which a client needs to build or refresh its
		// credentials. Each attribute is added only when it is non-null.
		if (errorCode == 401 || errorCode == 438)
		{
			if (_nonce != null)
			{
				response.setNonce(new STUNNonceAttribute(_nonce));
			}
			if (getRealm() != null)
			{
				response.setRealm(new STUNRealmAttribute(getRealm()));
			}
		}

		return response;
	}

	/**
	 * Used by start for the listening sockets. Unlike the holder overload, it throws when the
	 * address is in use, and start then logs the failure and skips that address.
	 */
	private TcpSocket createTcpSocket(final String ip, final int port) throws Exception
	{
		// Determine address type.
		AddressType addressType = LocalNetwork.getAddressType(ip);
		// Null-safe comparison: ipv6 is true only when LocalNetwork reports the address as IPv6.
		boolean ipv6 = (addressType == null) ? addressType == AddressType.IPv6 : addressType.equals(AddressType.IPv6);

		// Create socket.
		TcpSocket socket = new TcpSocket(true, ipv6, false);

		// Bind socket.
		BooleanHolder inUse = new BooleanHolder(false);
		// bind reports an occupied address through the holder rather than by throwing, so it is
		// checked separately.
		socket.bind(ip, port, inUse);
		if (inUse.getValue())
		{
			throw new Exception("TCP address is in use.");
		}

		return socket;
	}

	/**
	 * Creates a TCP relay socket on the given port. In real mode any failure is reported by
	 * leaving tcpSocket null, so tryAllocateTcpSocket can move to the next port. In virtual mode a
	 * bind failure propagates as an exception.
	 */
	private void createTcpSocket(final String ip, final int port, final Holder<TcpSocket> tcpSocket, final Holder<VirtualTcpSocket> virtualTcpSocket) throws Exception
	{
		// A non-null _tcpSockets marks real-socket mode; otherwise the virtual adapter supplies
		// the socket.
		if (_tcpSockets != null)
		{
			boolean inUse = false;

			// Determine address type.
			AddressType addressType = LocalNetwork.getAddressType(ip);
			boolean ipv6 = (addressType == null) ? addressType == AddressType.IPv6 : addressType.equals(AddressType.IPv6);

			// Create socket.
			tcpSocket.setValue(new TcpSocket(true, ipv6, false));
			virtualTcpSocket.setValue(null);

			// Bind socket.
			try
			{
				BooleanHolder inUseHolder = new BooleanHolder(false);
				tcpSocket.getValue().bind(ip, port, inUseHolder);
				inUse = inUseHolder.getValue();
			}
			catch (Exception ex)
			{
				// A bind exception is logged and turned into a null result rather than rethrown,
				// so the allocation loop can try the next port.
				LogDispatcher.warn("Could not bind TCP relay socket.", ex);
				tcpSocket.setValue(null);
			}
			// An occupied port also yields a null socket, the signal tryAllocateTcpSocket treats
			// as retry.
			if (inUse)
			{
				tcpSocket.setValue(null);
			}
		}
		else
		{
			// In virtual mode the socket binds to the adapter's IP, not the requested IP.
			tcpSocket.setValue(null);
			virtualTcpSocket.setValue(new VirtualTcpSocket(getVirtualAdapter()));
			virtualTcpSocket.getValue().bind(getVirtualAdapter().getIPAddress(), port);
		}
	}

	/**
	 * UDP counterpart of the TCP relay-socket helper. In real mode a port that is in use or fails
	 * to bind leaves both holders null, which makes tryAllocateUdpSocket and
	 * tryAllocateUdpSocketReservation retry.
	 */
	private void createUdpSocket(final String ip, final int port, final Holder<UdpSocket> udpSocket, final Holder<VirtualUdpSocket> virtualUdpSocket) throws Exception
	{
		// Mode is taken from _udpSockets, which start sets only in real-socket mode.
		if (_udpSockets != null)
		{
			boolean inUse = false;

			// Determine address type.
			AddressType addressType = LocalNetwork.getAddressType(ip);
			boolean ipv6 = (addressType == null) ? addressType == AddressType.IPv6 : addressType.equals(AddressType.IPv6);

			// Create socket.
			udpSocket.setValue(new UdpSocket(ipv6));
			virtualUdpSocket.setValue(null);

			// Bind socket.
			try
			{
				BooleanHolder inUseHolder = new BooleanHolder(false);
				udpSocket.getValue().bind(ip, port, inUseHolder);
				inUse = inUseHolder.getValue();
			}
			catch (Exception ex)
			{
				// Bind exceptions are logged and converted to a null socket so the caller's retry
				// loop continues.
				LogDispatcher.warn("Could not bind UDP relay socket.", ex);
				udpSocket.setValue(null);
			}
			if (inUse)
			{
				udpSocket.setValue(null);
			}
		}
		else
		{
			// Virtual sockets ignore the ip argument and bind to the adapter's own IP on the given
			// port.
			udpSocket.setValue(null);
			virtualUdpSocket.setValue(new VirtualUdpSocket(getVirtualAdapter()));
			virtualUdpSocket.getValue().bind(getVirtualAdapter().getIPAddress(), port);
		}
	}

	/**
	 * Used by start for listening sockets; throws when the address is in use, so start can log and
	 * skip that address.
	 */
	private UdpSocket createUdpSocket(final String ip, final int port) throws Exception
	{
		// Determine address type.
		AddressType addressType = LocalNetwork.getAddressType(ip);
		boolean ipv6 = (addressType == null) ? addressType == AddressType.IPv6 : addressType.equals(AddressType.IPv6);

		// Create socket.
		UdpSocket socket = new UdpSocket(ipv6);

		// Bind socket.
		BooleanHolder inUse = new BooleanHolder(false);
		socket.bind(ip, port, inUse);
		if (inUse.getValue())
		{
			throw new Exception("UDP address is in use.");
		}

		return socket;
	}

	/**
	 * Virtual listening socket for TCP, bound to the adapter's IP on the given port.
	 */
	private VirtualTcpSocket createVirtualTcpSocket(final int port) throws Exception
	{
		VirtualTcpSocket socket = new VirtualTcpSocket(getVirtualAdapter());
		socket.bind(getVirtualAdapter().getIPAddress(), port);
		return socket;
	}

	/**
	 * Virtual listening socket for UDP, bound to the adapter's IP. start creates exactly one of
	 * these in virtual mode.
	 */
	private VirtualUdpSocket createVirtualUdpSocket(final int port) throws Exception
	{
		VirtualUdpSocket socket = new VirtualUdpSocket(getVirtualAdapter());
		socket.bind(getVirtualAdapter().getIPAddress(), port);
		return socket;
	}

	/**
	 * Disable STUN relaying.
	 */
	public void disableRelay()
	{
		// With the callback cleared, process answers only binding requests. Other messages produce
		// a null response, so processBuffer sends nothing back.
		_relayAuthenticate = null;
		if (LogDispatcher.isInfoEnabled())
		{
			LogDispatcher.info("IceLink relaying is disabled.", new String[0]);
		}
	}

	/**
	 * Issues a single asynchronous accept when neither socket is closed. The loop body runs once,
	 * and tcpAcceptComplete calls this again to keep accepting.
	 */
	private void doTcpAccept(final TcpSocket tcpSocket, final VirtualTcpSocket virtualTcpSocket)
	{
		while (true)
		{
			if ((tcpSocket == null || !(tcpSocket.isClosed())) && (virtualTcpSocket == null || !(virtualTcpSocket.getIsClosed())))
			{
				tcpAccept(tcpSocket, virtualTcpSocket);
			}

			break;
		}
	}

	/**
	 * Keeps receiving on one socket while udpReceive returns true, which happens only when a real
	 * socket completes a receive synchronously. It stops when a receive goes asynchronous, fails
	 * or finds the socket closed, and the asynchronous completion later restarts it through
	 * udpReceiveComplete.
	 */
	private void doUdpReceive(final UdpSocket udpSocket, final VirtualUdpSocket virtualUdpSocket)
	{
		while (true)
		{
			// The empty statement after the condition is intentional: udpReceive does the work
			// inside the condition, and the loop only needs to stop when any part of it is false.
			if ((udpSocket == null || !(udpSocket.isClosed())) && (virtualUdpSocket == null || !(virtualUdpSocket.getIsClosed())) && udpReceive(udpSocket, virtualUdpSocket));
			else
			{
				break;
			}
		}
	}

	/**
	 * Enable STUN relaying using the specified relay authentication callback.
	 * 
	 * @param callback The callback.
	 */
	public void enableRelay(final FunctionChain<RelayAuthenticateArgs, RelayAuthenticateResult> callback)
	{
		// A non-null callback turns on TURN handling in process. The callback receives username,
		// realm and operation and returns a password or key bytes, or null to reject.
		_relayAuthenticate = callback;
		if (LogDispatcher.isInfoEnabled())
		{
			LogDispatcher.info("IceLink relaying is enabled.", new String[0]);
		}
	}

	/**
	 * Fires when the reservation delay ends. The state is the Base64 reservation token. If an
	 * allocate already consumed the token, the lookup finds nothing and no socket is closed.
	 */
	private void expireReservedUdpSocket(final Object state)
	{
		// Get state.
		String reservation = (String)((String)state);

		// Get and remove socket reservation.
		UdpSocket value = null;
		VirtualUdpSocket virtualValue = null;
		synchronized (_reservationsLock)
		{
			// The reservation map is chosen by the same real-or-virtual test used when the
			// reservation was stored.
			if (_udpSockets != null)
			{
				Holder<UdpSocket> r = new Holder<UdpSocket>(null);
				boolean b = HashMapUtil.getInto(_reservations, reservation, r);
				value = r.getValue();
				if (b)
				{
					// The entry is removed before closing so a concurrent allocate cannot take a
					// socket that is about to be closed.
					HashMapUtil.remove(_reservations, reservation);
				}
			}
			else
			{
				Holder<VirtualUdpSocket> rr = new Holder<VirtualUdpSocket>(null);
				boolean bb = HashMapUtil.getInto(_virtualReservations, reservation, rr);
				virtualValue = rr.getValue();
				if (bb)
				{
					HashMapUtil.remove(_virtualReservations, reservation);
				}
			}
		}

		// Close socket.
		if (value != null || virtualValue != null)
		{
			// Close exceptions are ignored; the warning in finally is logged either way once a
			// socket was found.
			try
			{
				if (_udpSockets != null)
				{
					value.close();
				}
				else
				{
					virtualValue.close();
				}
			}
			catch (Exception ex)
			{
			}
			finally
			{
				if (LogDispatcher.isWarnEnabled())
				{
					LogDispatcher.warn("UDP socket reservation {0} has expired and been removed.", new String[] { reservation });
				}
			}
		}
	}

	/**
	 * The nonce is the Base64 text of a random GUID, so each rotation produces an unrelated value.
	 */
	private String generateNonce()
	{
		return Base64Codec.encode(Guid.random().toBytes());
	}

	/**
	 * The realm is the first 16 characters of the Base64 text of a random GUID.
	 */
	private String generateRealm()
	{
		String guid = Base64Codec.encode(Guid.random().toBytes());
		return Strings.substring(guid, 0, 16);
	}

	/**
	 * Gets the default lifetime, in seconds, for allocations.
	 */
	public int getDefaultAllocateLifetime()
	{
		return __defaultAllocateLifetime;
	}

	/**
	 * Gets the default lifetime, in seconds, for refreshes.
	 */
	public int getDefaultRefreshLifetime()
	{
		return __defaultRefreshLifetime;
	}

	/**
	 * When true, the default allocation lifetime will always be used instead of the requested lifetime.
	 */
	public boolean getForceDefaultAllocateLifetime()
	{
		return _forceDefaultAllocateLifetime;
	}

	/**
	 * When true, the default refresh lifetime will always be used instead of the requested lifetime.
	 */
	public boolean getForceDefaultRefreshLifetime()
	{
		return _forceDefaultRefreshLifetime;
	}

	/**
	 * Returns the first listening address, or null before start or when no listening socket
	 * exists.
	 */
	public String getLocalIPAddress()
	{
		String[] addresses = getLocalIPAddresses();
		if (addresses == null || ArrayHelper.<String[]> length(addresses) == 0)
		{
			return null;
		}

		return addresses[0];
	}

	/**
	 * Returns null before start, when both socket arrays are null. In real mode the result has one
	 * entry per listening socket and may be empty when no socket could be bound.
	 */
	public String[] getLocalIPAddresses()
	{
		UdpSocket[] udpSockets = _udpSockets;
		// Virtual mode is detected by _udpSockets being null; the virtual array then supplies the
		// addresses.
		if (udpSockets == null)
		{
			VirtualUdpSocket[] virtualUdpSockets = _virtualUdpSockets;
			if (virtualUdpSockets == null)
			{
				return null;
			}

			String[] addresses = new String[ArrayHelper.<VirtualUdpSocket[]> length(virtualUdpSockets)];
			for (int i = 0; i < ArrayHelper.<VirtualUdpSocket[]> length(virtualUdpSockets); i++)
			{
				VirtualUdpSocket s = virtualUdpSockets[i];
				addresses[i] = s.getLocalIPAddress();
			}
			return addresses;
		}

		String[] addresses = new String[ArrayHelper.<UdpSocket[]> length(udpSockets)];
		for (int i = 0; i < ArrayHelper.<UdpSocket[]> length(udpSockets); i++)
		{
			UdpSocket s = udpSockets[i];
			addresses[i] = s.getLocalAddress();
		}
		return addresses;
	}

	/**
	 * Returns 0 before start or when no listening socket exists, otherwise the first socket's
	 * port.
	 */
	public int getLocalPort()
	{
		int[] ports = getLocalPorts();
		if (ports == null || ports.length == 0)
		{
			return 0;
		}

		return ports[0];
	}

	/**
	 * Same mode test as getLocalIPAddresses, with one entry per listening socket.
	 */
	public int[] getLocalPorts()
	{
		UdpSocket[] udpSockets = _udpSockets;
		if (udpSockets == null)
		{
			VirtualUdpSocket[] virtualUdpSockets = _virtualUdpSockets;
			if (virtualUdpSockets == null)
			{
				return null;
			}

			int[] ports = new int[ArrayHelper.<VirtualUdpSocket[]> length(virtualUdpSockets)];
			for (int i = 0; i < ArrayHelper.<VirtualUdpSocket[]> length(virtualUdpSockets); i++)
			{
				VirtualUdpSocket s = virtualUdpSockets[i];
				ports[i] = s.getLocalPort();
			}
			return ports;
		}

		int[] ports = new int[ArrayHelper.<UdpSocket[]> length(udpSockets)];
		for (int i = 0; i < ArrayHelper.<UdpSocket[]> length(udpSockets); i++)
		{
			UdpSocket s = udpSockets[i];
			ports[i] = s.getLocalPort();
		}
		return ports;
	}

	/**
	 * Gets the maximum lifetime, in seconds, for allocations.
	 */
	public int getMaxAllocateLifetime()
	{
		return __maxAllocateLifetime;
	}

	/**
	 * Gets the maximum lifetime, in seconds, for refreshes.
	 */
	public int getMaxRefreshLifetime()
	{
		return __maxRefreshLifetime;
	}

	/**
	 * Gets the minimum lifetime, in seconds, for allocations.
	 */
	public int getMinAllocateLifetime()
	{
		// The minimum is fixed. The lifetime setters and processAllocateRequest clamp against it,
		// so requests for less than 600 seconds are raised to 600.
		return 600;
	}

	/**
	 * Gets the minimum lifetime, in seconds, for refreshes.
	 */
	public int getMinRefreshLifetime()
	{
		// Fixed floor for refresh lifetimes. A requested lifetime of 0 bypasses it because
		// processRefreshRequest treats 0 as a delete before any clamping.
		return 600;
	}

	/**
	 * The public IP address of this server.
	 */
	public String getPublicIPAddress()
	{
		return _publicIPAddress;
	}

	/**
	 * The TURN realm.
	 */
	public String getRealm()
	{
		return _realm;
	}

	/**
	 * Gives the reason phrase for the codes this server emits; any other code gets the default
	 * text.
	 */
	private String getReason(final int errorCode)
	{
		String errorReason = "Unknown Error";
		if (errorCode == 420)
		{
			errorReason = "Unknown Attribute";
		}
		else if (errorCode == 438)
		{
			errorReason = "Stale Nonce";
		}
		else if (errorCode == 500)
		{
			errorReason = "Server Error";
		}
		else if (errorCode == 400)
		{
			errorReason = "Bad Request";
		}
		else if (errorCode == 401)
		{
			errorReason = "Unauthorized";
		}
		else if (errorCode == 404)
		{
			errorReason = "Not Found";
		}
		else if (errorCode == 300)
		{
			errorReason = "Try Alternate";
		}
		return errorReason;
	}

	/**
	 * Gets the relay allocation count.
	 */
	public int getRelayAllocationCount()
	{
		// Reads the map size under the same lock that every mutation uses.
		synchronized (_allocationsLock)
		{
			return HashMapUtil.size(_allocations);
		}
	}

	/**
	 * IceLink communication relaying: false if disabled; true otherwise.
	 */
	public boolean getRelayEnabled()
	{
		// Relaying counts as enabled exactly when a relay callback is set.
		return _relayAuthenticate != null;
	}

	/**
	 * Names the operation for log messages only.
	 */
	private String getRelayOperationName(final RelayOperation operation)
	{
		String operationName = "Unknown";
		if (operation == RelayOperation.Allocate)
		{
			operationName = "Allocate";
		}
		else if (operation == RelayOperation.CreatePermission)
		{
			operationName = "Create-Permission";
		}
		else if (operation == RelayOperation.Refresh)
		{
			operationName = "Refresh";
		}
		return operationName;
	}

	/**
	 * Maximum port to use for relay connections.
	 */
	public int getRelayPortMax()
	{
		return __relayPortMax;
	}

	/**
	 * Minimum port to use for relay connections.
	 */
	public int getRelayPortMin()
	{
		return __relayPortMin;
	}

	/**
	 * When true, authorized clients must use an unexpired nonce.
	 */
	public boolean getStaleNonceSecurity()
	{
		return _staleNonceSecurity;
	}

	public boolean getTcpEnabled()
	{
		return __tcpEnabled;
	}

	public VirtualAdapter getVirtualAdapter()
	{
		return _virtualAdapter;
	}

	/**
	 * Timer callback that rotates the nonce and schedules the next rotation.
	 */
	private void nonceTimerCallback(final Object state)
	{
		// Process the nonce.
		processNonce();
	}

	/**
	 * Called by an allocation's expiry callback. It looks the allocation up again by client
	 * address and removes it only when it is still in the map.
	 */
	private void onAllocationExpired(final TransportAddress clientAddress)
	{
		synchronized (_allocationsLock)
		{
			// Remove the allocation.
			Holder<TURNAllocation> allocationHolder = new Holder<TURNAllocation>(null);
			// Any entry under this client address is removed, even if it is not the allocation
			// whose expiry fired.
			boolean b = HashMapUtil.getInto(_allocations, clientAddress.toString(), allocationHolder);
			TURNAllocation allocation = allocationHolder.getValue();
			if (b)
			{
				removeAllocation(allocation);
				if (LogDispatcher.isDebugEnabled())
				{
					LogDispatcher.debug("Socket allocation for {0} has expired and been removed.", new String[] { clientAddress.toString() });
				}
			}
		}
	}

	private void onSocketAccepted(final TURNSocketAcceptedArgs e)
	{
	}

	/**
	 * Relays a datagram that a peer sent to an allocation's relay socket. The datagram is dropped
	 * unless the allocation has a permission for the peer's IP; the permission does not depend on
	 * the peer's port.
	 */
	private void onUdpDataReceived(final TURNDataReceivedArgs e) throws Exception
	{
		// Only proceed if the destination IP address has a permission.
		if (e.getAllocation().hasPermission(e.getRemoteAddress().getIPAddress()))
		{
			// Create a STUN data indication.
			STUNDataIndication indication = new STUNDataIndication();
			// The peer address is XOR-encoded with the indication's own random transaction id,
			// which the client needs to decode it.
			indication.setXorPeerAddress(new STUNXorPeerAddressAttribute(e.getRemoteAddress().getIPAddress(), e.getRemoteAddress().getPort(), indication.getTransactionId()));
			indication.setData(new STUNDataAttribute(e.getData()));

			// Pass the indication through the Before_Receive event.
			ServerEventArgs eventArgs = new ServerEventArgs(this, e.getRemoteAddress());
			// Receive handlers see the indication and its allocation, and they can cancel delivery
			// to the client.
			eventArgs.setReceiveInfo(new ReceiveInfo(indication, e.getAllocation()));
			if (raiseBeforeEvent(EventType.BeforeReceive, ProtocolType.Udp, eventArgs))
			{
				// Send a data indication.
				TURNUdpAllocation allocation = (TURNUdpAllocation)e.getAllocation();
				// The indication goes back over the listening socket the client first used, which
				// is real or virtual depending on mode.
				if (allocation.getServerSocket() != null)
				{
					allocation.getServerSocket().sendTo(indication.getBytes(), e.getAllocation().getClientAddress().getIPAddress(), e.getAllocation().getClientAddress().getPort());
				}
				else
				{
					allocation.getVirtualServerSocket().send(indication.getBytes(), e.getAllocation().getClientAddress().getIPAddress(), e.getAllocation().getClientAddress().getPort());
				}

				// Raise the After_Receive event.
				raiseAfterEvent(EventType.AfterReceive, ProtocolType.Udp, eventArgs);
			}
		}
	}

	/**
	 * Dispatches one parsed message and returns the response to send, or null when nothing should
	 * be sent. Binding requests are always answered; TURN messages are handled only while relaying
	 * is enabled; send indications produce no response unless a handler cancels them.
	 */
	private STUNMessage process(final STUNMessage request, final UdpSocket udpSocket, final VirtualUdpSocket virtualUdpSocket, final TransportAddress clientAddress)
	{
		// Create response.
		STUNMessage response = null;
		// Every exception thrown below is caught at the end of this method and turned into an
		// error response for requests.
		try
		{
			// Create default event args.
			ServerEventArgs args = new ServerEventArgs(this, clientAddress);

			// Return binding response.
			if (request instanceof STUNBindingRequest)
			{
				if (LogDispatcher.isDebugEnabled())
				{
					LogDispatcher.debug("Processing UDP binding request from {0}.", new String[] { clientAddress.toString() });
				}

				// A cancelled binding gets an error built from the handler's cancel message
				// instead of the mapped address.
				if (raiseBeforeEvent(EventType.BeforeBinding, ProtocolType.Udp, args))
				{
					response = processBindingRequest(((STUNBindingRequest)request), clientAddress);
					raiseAfterEvent(EventType.AfterBinding, ProtocolType.Udp, args);
					if (LogDispatcher.isDebugEnabled())
					{
						LogDispatcher.debug("Processed UDP binding request from {0}.", new String[] { clientAddress.toString() });
					}
				}
				else
				{
					response = createErrorResponse(request, clientAddress, args.getCancelledError());
				}
			}

			// Return TURN response.
			else if (getRelayEnabled())
			{
				// Initialize key.
				byte[] key = null;

				// Process allocate request.
				boolean processed = request instanceof STUNAllocateRequest;
				// Only one branch of this chain runs. Messages of any other type leave the
				// response null.
				if (processed)
				{
					if (LogDispatcher.isDebugEnabled())
					{
						LogDispatcher.debug("Processing UDP allocate request from {0}.", new String[] { clientAddress.toString() });
					}

					args.setAllocateInfo(new AllocateInfo(request));
					if (raiseBeforeEvent(EventType.BeforeAllocate, ProtocolType.Udp, args))
					{
						// The relay socket is bound on the same IP as the listening socket that
						// received the allocate.
						TransportAddress relayedAddress = (udpSocket != null) ? new TransportAddress(udpSocket.getLocalAddress(), udpSocket.getLocalPort()) : new TransportAddress(virtualUdpSocket.getLocalIPAddress(), virtualUdpSocket.getLocalPort());
						Holder<byte[]> keyBytes = new Holder<byte[]>(null);
						response = processAllocateRequest(((STUNAllocateRequest)request), ProtocolType.Udp, relayedAddress, udpSocket, virtualUdpSocket, clientAddress, keyBytes);
						key = keyBytes.getValue();
						// The after event gets both the request and the response.
						args.setAllocateInfo(new AllocateInfo(request, response));
						raiseAfterEvent(EventType.AfterAllocate, ProtocolType.Udp, args);
						if (LogDispatcher.isDebugEnabled())
						{
							LogDispatcher.debug("Processed UDP allocate request from {0}.", new String[] { clientAddress.toString() });
						}
					}
					else
					{
						response = createErrorResponse(request, clientAddress, args.getCancelledError());
					}
				}

				// Process refresh request.
				else if (request instanceof STUNRefreshRequest)
				{
					if (LogDispatcher.isDebugEnabled())
					{
						LogDispatcher.debug("Processing UDP refresh request from {0}.", new String[] { clientAddress.toString() });
					}

					args.setRefreshInfo(new RefreshInfo(request));
					if (raiseBeforeEvent(EventType.BeforeRefresh, ProtocolType.Udp, args))
					{
						Holder<byte[]> keyBytes = new Holder<byte[]>(null);
						// key is filled only when authentication succeeds inside
						// processRefreshRequest.
						response = processRefreshRequest(((STUNRefreshRequest)request), clientAddress, keyBytes);
						key = keyBytes.getValue();
						args.setRefreshInfo(new RefreshInfo(request, response));
						raiseAfterEvent(EventType.AfterRefresh, ProtocolType.Udp, args);
						if (LogDispatcher.isDebugEnabled())
						{
							LogDispatcher.debug("Processed UDP refresh request from {0}.", new String[] { clientAddress.toString() });
						}
					}
					else
					{
						response = createErrorResponse(request, clientAddress, args.getCancelledError());
					}
				}

				// Process create-permission request.
				else if (request instanceof STUNCreatePermissionRequest)
				{
					if (LogDispatcher.isDebugEnabled())
					{
						LogDispatcher.debug("Processing UDP create-permission request from {0}.", new String[] { clientAddress.toString() });
					}

					args.setCreatePermissionInfo(new CreatePermissionInfo(request));
					if (raiseBeforeEvent(EventType.BeforeCreatePermission, ProtocolType.Udp, args))
					{
						Holder<byte[]> keyBytes = new Holder<byte[]>(null);
						response = processCreatePermissionRequest(((STUNCreatePermissionRequest)request), clientAddress, keyBytes);
						key = keyBytes.getValue();
						args.setCreatePermissionInfo(new CreatePermissionInfo(request, response));
						raiseAfterEvent(EventType.AfterCreatePermission, ProtocolType.Udp, args);
						if (LogDispatcher.isDebugEnabled())
						{
							LogDispatcher.debug("Processed UDP create-permission request from {0}.", new String[] { clientAddress.toString() });
						}
					}
					else
					{
						response = createErrorResponse(request, clientAddress, args.getCancelledError());
					}
				}

				// Process send indication.
				else if (request instanceof STUNSendIndication)
				{
					args.setSendInfo(new SendInfo(request));
					if (raiseBeforeEvent(EventType.BeforeSend, ProtocolType.Udp, args))
					{
						// The returned allocation may be null when the indication was dropped, and
						// the after event receives it either way.
						TURNAllocation allocation = processSendIndication(((STUNSendIndication)request), clientAddress);
						args.setSendInfo(new SendInfo(request, allocation));
						raiseAfterEvent(EventType.AfterSend, ProtocolType.Udp, args);
					}
					else
					{
						// This is the only case where a send indication gets a response: a handler
						// cancelled it.
						response = createErrorResponse(request, clientAddress, args.getCancelledError());
					}
				}

				// Set message integrity and fingerprint.
				if (key != null)
				{
					// key is non-null only when a processing method authenticated successfully and
					// returned a response. The long-term key signs that response, and the
					// fingerprint is then added.
					response.setMessageIntegrity(new STUNMessageIntegrityAttribute(key));
					response.setFingerprint(new STUNFingerprintAttribute());
				}
			}
		}
		catch (Exception ex1)
		{
			// Return exception error response.
			if (request.getMessageType() == null ? request.getMessageType() != STUNMessageType.Indication : !request.getMessageType().equals(STUNMessageType.Indication))
			{
				// Indications never get responses, even when processing fails. Requests get an
				// error response whose code depends on the exception type.
				response = createExceptionResponse(request, clientAddress, ex1);
			}
		}

		return response;
	}

	/**
	 * Convenience overload for callers that do not need the resulting allocation.
	 */
	STUNAllocateResponse processAllocateRequest(final STUNAllocateRequest request, final ProtocolType protocolType, final TransportAddress relayedAddress, final UdpSocket clientUdpSocket, final VirtualUdpSocket clientVirtualUdpSocket, final TransportAddress clientAddress, final Holder<byte[]> key) throws Exception
	{
		Holder<TURNAllocation> allocation = new Holder<TURNAllocation>(null);
		return processAllocateRequest(request, protocolType, relayedAddress, clientUdpSocket, clientVirtualUdpSocket, clientAddress, key, allocation);
	}

	/**
	 * Process an allocate request.
	 * 
	 * @param request The request.
	 * @param relayedAddress The relayed address.
	 * @param clientAddress The client address.
	 * @param key The key.
	 * @param allocation The allocation.
	 */
	STUNAllocateResponse processAllocateRequest(final STUNAllocateRequest request, ProtocolType protocolType, final TransportAddress relayedAddress, final UdpSocket clientUdpSocket, final VirtualUdpSocket clientVirtualUdpSocket, final TransportAddress clientAddress, final Holder<byte[]> key, final Holder<TURNAllocation> allocation) throws Exception
	{
		// Handles an allocate request in this order: nonce check, authentication, then, under
		// _allocationsLock, validation and socket creation or reuse of an existing allocation. The
		// lock is held while relay sockets are bound, so other allocation lookups wait during port
		// retries.
		STUNAllocateResponse allocateResponse = null;

		// Validate nonce.
		checkNonce(request, clientAddress, RelayOperation.Allocate);

		// Authenticate request.
		authenticate(request, clientAddress, RelayOperation.Allocate, key);

		// Get attributes.
		STUNRequestedTransportAttribute requestedTransport = request.getRequestedTransport();
		// These attributes are read before the lock. username and realm are non-null here because
		// authenticate fails when either is missing.
		STUNReservationTokenAttribute reservationToken = request.getReservationToken();
		STUNEvenPortAttribute evenPort = request.getEvenPort();
		STUNDontFragmentAttribute dontFragment = request.getDontFragment();
		STUNLifetimeAttribute lifetime = request.getLifetime();
		STUNUsernameAttribute username = request.getUsername();
		STUNRealmAttribute realm = request.getRealm();
		STUNMessageIntegrityAttribute messageIntegrity = request.getMessageIntegrity();

		// Lock allocations.
		synchronized (_allocationsLock)
		{
			// Attempt to get existing allocation.
			Holder<TURNAllocation> existingAllocationHolder = new Holder<TURNAllocation>(null);
			// tryGetAllocation removes an expired allocation and reports it as absent, so an
			// expired client gets a fresh allocation instead of a mismatch.
			boolean existingAllocation = tryGetAllocation(clientAddress, existingAllocationHolder);
			TURNAllocation existingAllocationValue = existingAllocationHolder.getValue();

			// New allocation attributes and credentials check.
			if (!(existingAllocation))
			{
				// Requested transport.
				if (requestedTransport == null)
				{
					if (LogDispatcher.isErrorEnabled())
					{
						LogDispatcher.error("Could not process allocate request for {0} - no requested transport.", new String[] { clientAddress.toString() });
					}
					// A new allocation needs REQUESTED-TRANSPORT; without it the request fails
					// with 400 Bad Request.
					throw new STUNBadRequestException();
				}

				// Allocate response with TCP client transport.
				if (protocolType == null ? protocolType == ProtocolType.Tcp : protocolType.equals(ProtocolType.Tcp))
				{
					if (requestedTransport.getProtocol() == STUNRequestedTransportAttribute.getUdpProtocol())
					{
						protocolType = ProtocolType.Udp;
					}
					else if (requestedTransport.getProtocol() != STUNRequestedTransportAttribute.getTcpProtocol())
					{
						if (LogDispatcher.isErrorEnabled())
						{
							LogDispatcher.error("Could not process allocate request for {0} - requested transport protocol is not UDP or TCP.", new String[] { clientAddress.toString() });
						}
						throw new STUNUnsupportedTransportProtocolException();
					}
				}

				// Allocate response over UDP client transport only supports UDP relaying.
				if ((protocolType == null ? protocolType == ProtocolType.Udp : protocolType.equals(ProtocolType.Udp)) && requestedTransport.getProtocol() != STUNRequestedTransportAttribute.getUdpProtocol())
				{
					if (LogDispatcher.isErrorEnabled())
					{
						LogDispatcher.error("Could not process allocate request for {0} - requested transport protocol is not UDP.", new String[] { clientAddress.toString() });
					}
					throw new STUNUnsupportedTransportProtocolException();
				}

				// TCP does not support the reservation token, even port, or dont fragment attributes.
				if ((protocolType == null ? protocolType == ProtocolType.Tcp : protocolType.equals(ProtocolType.Tcp)) && (dontFragment != null || evenPort != null || reservationToken != null))
				{
					if (LogDispatcher.isErrorEnabled())
					{
						LogDispatcher.error("Could not process allocate request for {0} - dont-fragment, even-port, and reservation-token attributes are not allowed.", new String[] { clientAddress.toString() });
					}
					throw new STUNBadRequestException();
				}

				// UDP does not support the reservation token and even port attributes together.
				if ((protocolType == null ? protocolType == ProtocolType.Udp : protocolType.equals(ProtocolType.Udp)) && reservationToken != null && evenPort != null)
				{
					if (LogDispatcher.isErrorEnabled())
					{
						LogDispatcher.error("Could not process allocate request for {0} - reservation token cannot be sent with even-port attribute.", new String[] { clientAddress.toString() });
					}
					throw new STUNBadRequestException();
				}

				// Get allocation lifetime.
				int lifetimeValue = getDefaultAllocateLifetime();
				if (lifetime != null && !(getForceDefaultAllocateLifetime()))
				{
					lifetimeValue = MathUtil.min(getMaxAllocateLifetime(), MathUtil.max(getMinAllocateLifetime(), lifetime.getLifetime()));
				}

				// UDP allocate request.
				if (protocolType == null ? protocolType == ProtocolType.Udp : protocolType.equals(ProtocolType.Udp))
				{
					// Get existing reservation, if any.
					UdpSocket reservationSocket = null;
					VirtualUdpSocket reservationVirtualSocket = null;
					// A token claims a socket reserved by an earlier EVEN-PORT allocate. Removing
					// it from the map keeps expireReservedUdpSocket from closing it. An unknown or
					// expired token falls through to a fresh socket without an error.
					if (reservationToken != null)
					{
						// Reservations are keyed by the token's Base64 text, the same encoding
						// tryAllocateUdpSocketReservation used when storing them.
						String key2 = Base64Codec.encode(reservationToken.getToken());
						synchronized (_reservationsLock)
						{
							if (_udpSockets != null)
							{
								Holder<UdpSocket> r = new Holder<UdpSocket>(null);
								boolean b = HashMapUtil.getInto(_reservations, key2, r);
								reservationSocket = r.getValue();
								if (b)
								{
									HashMapUtil.remove(_reservations, key2);
								}
							}
							else
							{
								Holder<VirtualUdpSocket> rr = new Holder<VirtualUdpSocket>(null);
								boolean bb = HashMapUtil.getInto(_virtualReservations, key2, rr);
								reservationVirtualSocket = rr.getValue();
								if (bb)
								{
									HashMapUtil.remove(_virtualReservations, key2);
								}
							}
						}
					}

					// Get reservation key.
					byte[] reservableKey = null;

					// Socket reservation does not exist.
					if (reservationSocket == null && reservationVirtualSocket == null)
					{
						// Allocate new socket.
						Holder<UdpSocket> reservationSocketHolder = new Holder<UdpSocket>(reservationSocket);
						Holder<VirtualUdpSocket> reservationVirtualSocketHolder = new Holder<VirtualUdpSocket>(reservationVirtualSocket);
						Holder<byte[]> reservableKeyHolder = new Holder<byte[]>(null);
						// This may also reserve port+1 and return its token in reservableKeyHolder
						// when EVEN-PORT asks for it.
						allocateUdpSocket(relayedAddress, evenPort, clientAddress, reservationSocketHolder, reservationVirtualSocketHolder, reservableKeyHolder);
						reservationSocket = reservationSocketHolder.getValue();
						reservationVirtualSocket = reservationVirtualSocketHolder.getValue();
						reservableKey = reservableKeyHolder.getValue();
					}

					Server server = this;
					// The allocation calls back into this server when peer data arrives and when
					// it expires. Both callbacks swallow exceptions so allocation internals never
					// see handler failures.
					allocation.setValue(new TURNUdpAllocation(clientUdpSocket, clientVirtualUdpSocket, request.getTransactionId(), reservableKey, reservationSocket, reservationVirtualSocket, clientAddress, username.getValue(), realm.getValue(), lifetimeValue, new ConsumerChain<TURNDataReceivedArgs>() {
						@Override
						public void invoke(final TURNDataReceivedArgs dataReceivedArgs)
						{
							try
							{
								server.onUdpDataReceived(dataReceivedArgs);
							}
							catch (Exception ex)
							{
							}
						}
					}, new ConsumerChain<TransportAddress>() {
						@Override
						public void invoke(final TransportAddress clientAddress2)
						{
							try
							{
								server.onAllocationExpired(clientAddress2);
							}
							catch (Exception ex2)
							{
							}
						}
					}));
					// Stored under the client address string, the key every lookup and removal
					// uses.
					HashMapUtil.asMap(_allocations).put(clientAddress.toString(), allocation.getValue());

					((TURNUdpAllocation)allocation.getValue()).startReceiving();
					allocateResponse = createAllocateResponse(request, allocation.getValue(), clientAddress);
				}

				// TCP allocate request.
				else if (protocolType == null ? protocolType == ProtocolType.Tcp : protocolType.equals(ProtocolType.Tcp))
				{
					// Allocate new socket.
					TcpSocket tcpSocket = null;
					VirtualTcpSocket virtualTcpSocket = null;
					// TCP relays have no reservations, so a new listening socket is always
					// allocated.
					if (tcpSocket == null && virtualTcpSocket == null)
					{
						Holder<TcpSocket> tcpHolder = new Holder<TcpSocket>(null);
						Holder<VirtualTcpSocket> vtcpHolder = new Holder<VirtualTcpSocket>(null);
						allocateTcpSocket(relayedAddress, clientAddress, tcpHolder, vtcpHolder);
						tcpSocket = tcpHolder.getValue();
						virtualTcpSocket = vtcpHolder.getValue();
					}

					Server server2 = this;
					// The TCP allocation reports accepted peer sockets and its own expiry back to
					// this server.
					allocation.setValue(new TURNTcpAllocation(request.getTransactionId(), tcpSocket, virtualTcpSocket, clientAddress, username.getValue(), realm.getValue(), lifetimeValue, new ConsumerChain<TURNSocketAcceptedArgs>() {
						@Override
						public void invoke(final TURNSocketAcceptedArgs socketAcceptedArgs)
						{
							try
							{
								server2.onSocketAccepted(socketAcceptedArgs);
							}
							catch (Exception ex3)
							{
							}
						}
					}, new ConsumerChain<TransportAddress>() {
						@Override
						public void invoke(final TransportAddress clientAddress2)
						{
							try
							{
								server2.onAllocationExpired(clientAddress2);
							}
							catch (Exception ex4)
							{
							}
						}
					}));
					HashMapUtil.asMap(_allocations).put(clientAddress.toString(), allocation.getValue());

					((TURNTcpAllocation)allocation.getValue()).startAccepting();
					allocateResponse = createAllocateResponse(request, allocation.getValue(), clientAddress);
				}
				else
				{
					// Reached only when protocolType is neither UDP nor TCP.
					throw new STUNUnsupportedTransportProtocolException();
				}
			}

			// Return existing allocation.
			else
			{
				// Mismatched transaction ID.
				if (!(ByteArrays.arraysEqual(existingAllocationValue.getTransactionId(), request.getTransactionId())))
				{
					// A second allocate from the same client address with a different transaction
					// id is refused with a mismatch. The same id is a retransmission and gets the
					// same answer again.
					if (LogDispatcher.isErrorEnabled())
					{
						LogDispatcher.error("Could not process allocate request for {0} - allocation already exists (mismatch).", new String[] { clientAddress.toString() });
					}
					throw new STUNAllocationMismatchException();
				}

				// Valid request.
				else
				{
					int port = existingAllocationValue.getLocalPort();
					if (LogDispatcher.isDebugEnabled())
					{
						LogDispatcher.debug("Socket already allocated on port {0} for {1}.", new String[] { IntegerStrings.integerToString(port), clientAddress.toString() });
					}

					// Retransmissions return the existing allocation, so the client sees the same
					// relayed address and lifetime.
					allocation.setValue(existingAllocationValue);
					allocateResponse = createAllocateResponse(request, existingAllocationValue, clientAddress);
				}
			}
		}

		return allocateResponse;
	}

	/**
	 * Answers a binding request by echoing the client's source address and port in both the
	 * XOR-mapped and the plain mapped form.
	 */
	private STUNBindingResponse processBindingRequest(final STUNBindingRequest request, final TransportAddress clientAddress)
	{
		STUNBindingResponse bindingResponse = new STUNBindingResponse(request.getTransactionId(), true);
		bindingResponse.setXorMappedAddress(new STUNXorMappedAddressAttribute(clientAddress.getIPAddress(), clientAddress.getPort(), request.getTransactionId()));
		bindingResponse.setMappedAddress(new STUNMappedAddressAttribute(clientAddress.getIPAddress(), clientAddress.getPort()));
		return bindingResponse;
	}

	/**
	 * Parse a received buffer and send a response to any STUN message it contains.
	 * 
	 * @param buffer The buffer.
	 * @param clientAddress The client address.
	 */
	private void processBuffer(final UdpSocket udpSocket, final VirtualUdpSocket virtualUdpSocket, final byte[] buffer, final TransportAddress clientAddress) throws Exception
	{
		// Try and parse incoming STUN UDP packet.
		STUNMessage requestMessage = STUNMessage.parseBytes(buffer);
		// parseBytes returns null for data that is not a STUN message, and such data is silently
		// ignored.
		if (requestMessage != null)
		{
			// Process the STUN request.
			STUNMessage responseMessage = process(requestMessage, udpSocket, virtualUdpSocket, clientAddress);

			// Process the STUN response.
			if (responseMessage != null)
			{
				// The response leaves through the same socket the request arrived on, real or
				// virtual.
				sendResponse(udpSocket, virtualUdpSocket, responseMessage, clientAddress);
			}
		}
	}

	/**
	 * Process a Create-Permission request.
	 * 
	 * @param request The request.
	 * @param clientAddress The client address.
	 * @param key The key.
	 */
	STUNCreatePermissionResponse processCreatePermissionRequest(final STUNCreatePermissionRequest request, final TransportAddress clientAddress, final Holder<byte[]> key) throws STUNAllocationMismatchException, STUNBadRequestException, STUNStaleNonceException, STUNUnauthorizedException, STUNWrongCredentialsException
	{
		// Handles CreatePermission in this order: nonce check, authentication, gathering of peer
		// addresses, and, under the allocation lock, lookup, ownership check and one permission
		// per peer IP.
		STUNCreatePermissionResponse createPermissionResponse = null;

		// Validate nonce.
		checkNonce(request, clientAddress, RelayOperation.CreatePermission);

		// Authenticate request.
		authenticate(request, clientAddress, RelayOperation.CreatePermission, key);

		// Get peer address attributes.
		ArrayList<STUNXorPeerAddressAttribute> xorPeerAddresses = new ArrayList<STUNXorPeerAddressAttribute>();
		// Every XOR-PEER-ADDRESS attribute counts, so a single request can open several peers at
		// once.
		for (STUNAttribute attribute : request.getAttributes())
		{
			Class<? extends STUNAttribute> attributeType = attribute.getClass();
			// Matching is by exact class, so a subclass of the peer-address attribute would not be
			// collected.
			if (attributeType == null ? attributeType == STUNXorPeerAddressAttribute.class : attributeType.equals(STUNXorPeerAddressAttribute.class))
			{
				STUNXorPeerAddressAttribute xorPeerAddress = (STUNXorPeerAddressAttribute)attribute;
				xorPeerAddresses.add(xorPeerAddress);
			}
		}

		// No peer address attributes.
		if (ListHelper.<ArrayList<STUNXorPeerAddressAttribute>> size(xorPeerAddresses) == 0)
		{
			if (LogDispatcher.isErrorEnabled())
			{
				LogDispatcher.error("Could not process create-permission request for {0} - no peer addresses.", new String[] { clientAddress.toString() });
			}
			// A request without peer addresses is rejected with 400 before the allocation is
			// looked up.
			throw new STUNBadRequestException();
		}

		// Peer address attribute exists.
		else
		{
			// Lock allocations.
			synchronized (_allocationsLock)
			{
				// Allocation does not exist.
				Holder<TURNAllocation> allocationHolder = new Holder<TURNAllocation>(null);
				boolean allocationExists = tryGetAllocation(clientAddress, allocationHolder);
				TURNAllocation allocationValue = allocationHolder.getValue();
				// A permission needs an existing, unexpired allocation for this client address.
				if (!(allocationExists))
				{
					if (LogDispatcher.isErrorEnabled())
					{
						LogDispatcher.error("Could not process create-permission request for {0} - allocation does not exist (mismatch).", new String[] { clientAddress.toString() });
					}
					throw new STUNAllocationMismatchException();
				}

				// Allocation exists.
				else
				{
					// Wrong credentials.
					if (!(authorize(allocationValue, request)))
					{
						if (LogDispatcher.isErrorEnabled())
						{
							LogDispatcher.error("Could not process create-permission request for {0} - authorization failed.", new String[] { clientAddress.toString() });
						}
						// The credentials are valid but belong to a different user or realm than
						// the allocation's owner.
						throw new STUNWrongCredentialsException();
					}

					// Correct credentials.
					else
					{
						// Add or extend permissions for each peer address.
						for (STUNXorPeerAddressAttribute xorPeerAddress : xorPeerAddresses)
						{
							// addPermission returns true for a new IP and false when it refreshed
							// an existing one. Either way the permission stands, and only the log
							// message differs.
							boolean add = allocationValue.addPermission(xorPeerAddress.getIPAddress());

							// Add permission.
							if (add)
							{
								if (LogDispatcher.isDebugEnabled())
								{
									LogDispatcher.debug("Adding {0} allocation permission for {1}.", new String[] { xorPeerAddress.getIPAddress(), clientAddress.toString() });
								}
							}

							// Extend permission.
							else
							{
								if (LogDispatcher.isDebugEnabled())
								{
									LogDispatcher.debug("Extending {0} allocation permission for {1}.", new String[] { xorPeerAddress.getIPAddress(), clientAddress.toString() });
								}
							}
						}
					}
				}
			}
		}

		// Return Create-Permission response.
		createPermissionResponse = new STUNCreatePermissionResponse(request.getTransactionId(), true);
		return createPermissionResponse;
	}

	/**
	 * Rotates the nonce and arms a new timer whose callback calls this method again, forming a
	 * self-renewing cycle that start begins and stop halts. Any client still holding the previous
	 * nonce gets 438 on its next request, together with the new nonce.
	 */
	private void processNonce()
	{
		// Process new nonce.
		_nonce = generateNonce();
		// The new nonce is logged only when it is actually enforced.
		if (LogDispatcher.isInfoEnabled() && getStaleNonceSecurity())
		{
			LogDispatcher.info("Nonce updated. ({0})", new String[] { _nonce });
		}

		// Schedule nonce processing.
		Server server = this;
		// A fresh timer is created on every rotation and replaces the field, so stop always
		// reaches the latest one.
		_nonceTimer = new DelayedCallback(new ConsumerChain<Object>() {
			@Override
			public void invoke(final Object state)
			{
				try
				{
					server.nonceTimerCallback(state);
				}
				catch (Exception ex)
				{
				}
			}
		}, null);
		try
		{
			_nonceTimer.start(3600000);
		}
		catch (Exception ex1)
		{
			// If the timer cannot start, the current nonce is never rotated again.
			LogDispatcher.error("Could not start nonce timer.", ex1);
		}
	}

	/**
	 * Process a refresh request.
	 * 
	 * @param request The request.
	 * @param clientAddress The client address.
	 * @param key The key.
	 */
	STUNRefreshResponse processRefreshRequest(final STUNRefreshRequest request, final TransportAddress clientAddress, final Holder<byte[]> key) throws STUNAllocationMismatchException, STUNStaleNonceException, STUNUnauthorizedException, STUNWrongCredentialsException
	{
		// Handles Refresh in this order: nonce check, authentication, lookup and ownership check
		// under the lock, then removal when the requested lifetime is 0, or extension otherwise.
		STUNRefreshResponse refreshResponse = null;

		// Validate nonce.
		checkNonce(request, clientAddress, RelayOperation.Refresh);

		// Authenticate request.
		authenticate(request, clientAddress, RelayOperation.Refresh, key);

		// Check for removal request.
		STUNLifetimeAttribute lifetime = request.getLifetime();
		// LIFETIME 0 is a delete request. No LIFETIME attribute means extending by the default.
		boolean removeAllocation = lifetime != null && lifetime.getLifetime() == 0;

		// Lock allocations.
		TURNAllocation allocation;
		synchronized (_allocationsLock)
		{
			// Allocation does not exist.
			Holder<TURNAllocation> allocationHolder = new Holder<TURNAllocation>(null);
			boolean allocationExists = tryGetAllocation(clientAddress, allocationHolder);
			allocation = allocationHolder.getValue();
			if (!(allocationExists))
			{
				// A delete request for an allocation that no longer exists is not logged but still
				// gets a mismatch error.
				if (!(removeAllocation) && LogDispatcher.isWarnEnabled())
				{
					LogDispatcher.warn("Could not process refresh request for {0} - allocation does not exist (mismatch).", new String[] { clientAddress.toString() });
				}
				throw new STUNAllocationMismatchException();
			}

			// Allocation exists.
			else
			{
				// Wrong credentials.
				if (!(authorize(allocation, request)))
				{
					if (LogDispatcher.isErrorEnabled())
					{
						LogDispatcher.error("Could not process refresh request for {0} - authorization failed.", new String[] { clientAddress.toString() });
					}
					throw new STUNWrongCredentialsException();
				}

				// Correct credentials.
				else
				{
					// Deallocate socket.
					if (removeAllocation)
					{
						if (LogDispatcher.isDebugEnabled())
						{
							LogDispatcher.debug("Deallocating socket for {0} by request.", new String[] { clientAddress.toString() });
						}
						// The allocation is closed and unmapped but stays referenced below, so the
						// response can still report its last lifetime.
						removeAllocation(allocation);
					}
				}
			}
		}

		// Refresh allocation.
		if (!(removeAllocation))
		{
			// Get allocation lifetime.
			int lifetimeValue = getDefaultRefreshLifetime();
			// Same clamp as allocate, using refresh limits. For example, a request for 300 becomes
			// 600, and one for 10000 becomes 3600 when the max is 3600.
			if (lifetime != null && !(getForceDefaultRefreshLifetime()))
			{
				lifetimeValue = MathUtil.min(getMaxRefreshLifetime(), MathUtil.max(getMinRefreshLifetime(), lifetime.getLifetime()));
			}

			// Refresh allocation by specified lifetime.
			if (LogDispatcher.isDebugEnabled())
			{
				String ipAddress = clientAddress.toString();
				String lifetimeValueString = IntegerStrings.integerToString(lifetimeValue);
				LogDispatcher.debug("Extending allocation expiration for {0} by {1} seconds.", new String[] { ipAddress, lifetimeValueString });
			}
			// Extension happens outside the lock on the allocation obtained inside it.
			allocation.refresh(lifetimeValue);
		}

		// Return refresh response.
		refreshResponse = new STUNRefreshResponse(request.getTransactionId(), true);
		// The response lifetime comes from the allocation after refresh, or after removal for a
		// delete.
		refreshResponse.setLifetime(new STUNLifetimeAttribute(allocation.getLastLifetime()));
		return refreshResponse;
	}

	/**
	 * Process a send indication.
	 * 
	 * @param request The request.
	 * @param clientAddress The client address.
	 */
	private TURNAllocation processSendIndication(final STUNSendIndication request, final TransportAddress clientAddress)
	{
		// Get send attributes.
		STUNXorPeerAddressAttribute xorPeerAddress = request.getXorPeerAddress();
		// Send indications get no response. Missing attributes, a missing allocation or a missing
		// permission only cause a warning or silent drop, and the allocation, or null, is returned
		// for the event args.
		STUNDataAttribute data = request.getData();

		// Send attributes exist.
		TURNAllocation allocation = null;
		// Without both a peer address and data, nothing is looked up and null is returned.
		if (xorPeerAddress != null && data != null)
		{
			// Lock allocations.
			synchronized (_allocationsLock)
			{
				// Look up the allocation.
				Holder<TURNAllocation> allocationHolder = new Holder<TURNAllocation>(null);
				boolean allocationExists = tryGetAllocation(clientAddress, allocationHolder);
				allocation = allocationHolder.getValue();
				// The holder value is cleared when the lookup fails, so a null allocation alone
				// marks the drop case below.
				if (!(allocationExists))
				{
					allocation = null;
				}
			}

			// Allocation exists.
			if (allocation != null)
			{
				// Allocation has permission.
				if (allocation.hasPermission(xorPeerAddress.getIPAddress()))
				{
					// Send data to peer.
					Holder<Exception> exceptionHolder = new Holder<Exception>(null);
					// The allocation is assumed to be a UDP relay here. Send failures are reported
					// through the return value and exception holder rather than thrown.
					boolean b = ((TURNUdpAllocation)allocation).sendData(data.getData(), new TransportAddress(xorPeerAddress.getIPAddress(), xorPeerAddress.getPort()), exceptionHolder);
					Exception ex = exceptionHolder.getValue();
					if (!(b) && LogDispatcher.isWarnEnabled())
					{
						LogDispatcher.warn("Could not send {0} data for {1}. {2}", new String[] { xorPeerAddress.toString(), clientAddress.toString(), ex.getMessage() });
					}
				}

				// No permission.
				else
				{
					if (LogDispatcher.isWarnEnabled())
					{
						LogDispatcher.warn("Could not send {0} data for {1} - no permission.", new String[] { xorPeerAddress.toString(), clientAddress.toString() });
					}
				}
			}

			// No allocation.
			else
			{
				if (LogDispatcher.isWarnEnabled())
				{
					LogDispatcher.warn("Could not send {0} data for {1} - no allocation.", new String[] { xorPeerAddress.toString(), clientAddress.toString() });
				}
			}
		}

		return allocation;
	}

	/**
	 * Tags the shared args with the step and protocol, then notifies processed handlers. The field
	 * is copied to a local so a concurrent remove cannot null it between the check and the call.
	 */
	void raiseAfterEvent(final EventType eventType, final ProtocolType protocolType, final ServerEventArgs args)
	{
		args.setEventType(eventType);
		args.setProtocolType(protocolType);

		ConsumerChain<ServerEventArgs> requestProcessed = _requestProcessed;
		if (requestProcessed != null)
		{
			requestProcessed.invoke(args);
		}
	}

	/**
	 * Handlers may set the cancelled flag on the args. With no handlers registered, this returns
	 * true and processing continues.
	 */
	boolean raiseBeforeEvent(final EventType eventType, final ProtocolType protocolType, final ServerEventArgs args)
	{
		args.setEventType(eventType);
		args.setProtocolType(protocolType);

		ConsumerChain<ServerEventArgs> requestReceived = _requestReceived;
		if (requestReceived != null)
		{
			requestReceived.invoke(args);
		}

		// The cancel flag is read after all handlers in the chain have run.
		return !(args.getCancelled());
	}

	/**
	 * Remove an allocation.
	 * 
	 * @param allocation The allocation.
	 */
	private void removeAllocation(final TURNAllocation allocation)
	{
		// Java monitors are reentrant, so tryGetAllocation and onAllocationExpired can call this
		// while already holding _allocationsLock.
		synchronized (_allocationsLock)
		{
			// Remove allocation from collection.
			HashMapUtil.remove(_allocations, allocation.getClientAddress().toString());

			// Close socket.
			try
			{
				// The map entry is removed first, so the allocation is gone even when closing it
				// throws. Close errors are ignored.
				allocation.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Remove allocations.
	 */
	private void removeAllocations()
	{
		synchronized (_allocationsLock)
		{
			// Keys are copied first because removeAllocation changes the map, and iterating its
			// own key set during removal would fail.
			ArrayList<String> keys = new ArrayList<String>();
			for (String key : HashMapUtil.keySet(_allocations))
			{
				keys.add(key);
			}
			for (String key : keys)
			{
				removeAllocation(HashMapUtil.asMap(_allocations).get(key));
			}
		}
	}

	public void removeRequestProcessed(final ConsumerChain<ServerEventArgs> handler)
	{
		// Splits out a handler previously returned by addRequestProcessed.
		_requestProcessed = MergeUtils.split(_requestProcessed, handler);
	}

	public void removeRequestReceived(final ConsumerChain<ServerEventArgs> handler)
	{
		_requestReceived = MergeUtils.split(_requestReceived, handler);
	}

	/**
	 * Close existing socket reservations.
	 */
	private void removeReservations()
	{
		// Close all socket reservations.
		synchronized (_reservationsLock)
		{
			// Each reserved socket is closed and close errors are ignored. Both maps are walked,
			// although only one is filled in a given mode.
			ArrayList<String> keys = new ArrayList<String>();
			for (String key : HashMapUtil.keySet(_reservations))
			{
				keys.add(key);
			}
			for (String key : keys)
			{
				try
				{
					HashMapUtil.asMap(_reservations).get(key).close();
				}
				catch (Exception ex)
				{
				}
			}

			ArrayList<String> virtualKeys = new ArrayList<String>();
			for (String key : HashMapUtil.keySet(_virtualReservations))
			{
				virtualKeys.add(key);
			}
			for (String key : virtualKeys)
			{
				try
				{
					HashMapUtil.asMap(_virtualReservations).get(key).close();
				}
				catch (Exception ex2)
				{
				}
			}
		}
	}
	
	/**
	 * Unregisters a TCP data connection by the same formatted id used by addTcpConnection.
	 */
	void removeTcpConnection(final long connectionId)
	{
		synchronized (_tcpConnectionsLock)
		{
			HashMapUtil.remove(_tcpConnections, LongFormatter.format(connectionId));
		}
	}

	/**
	 * Send a response.
	 * 
	 * @param response The response.
	 * @param clientAddress The client address.
	 */
	private void sendResponse(final UdpSocket udpSocket, final VirtualUdpSocket virtualUdpSocket, final STUNMessage response, final TransportAddress clientAddress) throws Exception
	{
		// Send response.
		if (udpSocket != null)
		{
			// Real sockets need an explicit destination; virtual sockets send through the adapter
			// to the same address and port.
			udpSocket.sendTo(response.getBytes(), clientAddress.getIPAddress(), clientAddress.getPort());
		}
		else
		{
			virtualUdpSocket.send(response.getBytes(), clientAddress.getIPAddress(), clientAddress.getPort());
		}
	}

	/**
	 * Creates a new instance of a protocol server.
	 */
	public Server() throws Exception
	{
		// Defaults to UDP only.
		this(false);
	}

	/**
	 * Creates a new instance of a protocol server.
	 * 
	 * @param tcpEnabled Enable STUN over TCP and TURN connectivity.
	 */
	public Server(final boolean tcpEnabled) throws Exception
	{
		// TCP relaying is unsupported.
		if (tcpEnabled)
		{
			// Only false is accepted, so TCP listening and relay code is not started.
			throw new Exception("TCP relaying is currently unavailable.");
		}

		// Set properties.
		__tcpEnabled = tcpEnabled;
		// A random realm is set now so error responses carry one even if setRealm is never called.
		setRealm(generateRealm());

		// Create UDP receive callbacks.
		final Server server = this;
		// The receive callbacks capture this server and are handed to the socket layer by
		// udpReceive. Exceptions are swallowed so a failure in handling one datagram cannot break
		// the receive cycle.
		_udpReceiveSuccessEvent = new ConsumerChain<ReceiveDataArgs>() {
			@Override
			public void invoke(final ReceiveDataArgs receiveDataArgs)
			{
				try
				{
					server.udpReceiveSuccess(receiveDataArgs);
				}
				catch (Exception ex)
				{
				}
			}
		};
		_udpReceiveFailureEvent = new ConsumerChain<ReceiveErrorArgs>() {
			@Override
			public void invoke(final ReceiveErrorArgs receiveErrorArgs)
			{
				try
				{
					server.udpReceiveFailure(receiveErrorArgs);
				}
				catch (Exception ex2)
				{
				}
			}
		};
		_udpReceiveCompleteEvent = new ConsumerChain<ReceiveCompleteArgs>() {
			@Override
			public void invoke(final ReceiveCompleteArgs receiveCompleteArgs)
			{
				try
				{
					server.udpReceiveComplete(receiveCompleteArgs);
				}
				catch (Exception ex3)
				{
				}
			}
		};

		// Create TCP accept callbacks.
		_tcpAcceptSuccessEvent = new ConsumerChain<DetailedResult>() {
			// The accept callbacks follow the same pattern and are handed to the socket layer by
			// tcpAccept.
			@Override
			public void invoke(final DetailedResult detailedResult)
			{
				try
				{
					server.tcpAcceptSuccess(detailedResult);
				}
				catch (Exception ex4)
				{
				}
			}
		};
		_tcpAcceptFailureEvent = new ConsumerChain<FailureResult>() {
			@Override
			public void invoke(final FailureResult failureResult)
			{
				try
				{
					server.tcpAcceptFailure(failureResult);
				}
				catch (Exception ex5)
				{
				}
			}
		};
		_tcpAcceptCompleteEvent = new ConsumerChain<SuccessResult>() {
			@Override
			public void invoke(final SuccessResult successResult)
			{
				try
				{
					server.tcpAcceptComplete(successResult);
				}
				catch (Exception ex6)
				{
				}
			}
		};
	}

	/**
	 * The default lifetime, in seconds, for allocations.
	 * 
	 * @param defaultAllocateLifetimeValue The value.
	 */
	public void setDefaultAllocateLifetime(final int defaultAllocateLifetimeValue)
	{
		// Clamped into [600, current max]. For example, 60 becomes 600 and 7200 becomes 3600 with
		// the default max. Because the clamp uses the max at call time, set the max first when
		// raising both.
		__defaultAllocateLifetime = MathUtil.min(getMaxAllocateLifetime(), MathUtil.max(getMinAllocateLifetime(), defaultAllocateLifetimeValue));
	}

	/**
	 * The default lifetime, in seconds, for refreshes.
	 * 
	 * @param defaultRefreshLifetimeValue The value.
	 */
	public void setDefaultRefreshLifetime(final int defaultRefreshLifetimeValue)
	{
		// Same clamp as the allocate default, but against the refresh max.
		__defaultRefreshLifetime = MathUtil.min(getMaxRefreshLifetime(), MathUtil.max(getMinRefreshLifetime(), defaultRefreshLifetimeValue));
	}

	/**
	 * When true, the default allocation lifetime will always be used instead of the requested lifetime.
	 * 
	 * @param forceDefaultAllocateLifetimeValue The value.
	 */
	public void setForceDefaultAllocateLifetime(final boolean forceDefaultAllocateLifetimeValue)
	{
		_forceDefaultAllocateLifetime = forceDefaultAllocateLifetimeValue;
	}

	/**
	 * When true, the default refresh lifetime will always be used instead of the requested lifetime.
	 * 
	 * @param forceDefaultRefreshLifetimeValue The value.
	 */
	public void setForceDefaultRefreshLifetime(final boolean forceDefaultRefreshLifetimeValue)
	{
		_forceDefaultRefreshLifetime = forceDefaultRefreshLifetimeValue;
	}

	/**
	 * The maximum lifetime, in seconds, for allocations.
	 * 
	 * @param maxAllocateLifetimeValue The value.
	 */
	public void setMaxAllocateLifetime(final int maxAllocateLifetimeValue)
	{
		// The max cannot drop below the fixed minimum of 600; for example, 100 becomes 600. The
		// default is not re-clamped when the max is lowered.
		__maxAllocateLifetime = MathUtil.max(getMinAllocateLifetime(), maxAllocateLifetimeValue);
	}

	/**
	 * The maximum lifetime, in seconds, for refreshes.
	 * 
	 * @param maxRefreshLifetimeValue The value.
	 */
	public void setMaxRefreshLifetime(final int maxRefreshLifetimeValue)
	{
		// Floored at 600 like the allocate max.
		__maxRefreshLifetime = MathUtil.max(getMinRefreshLifetime(), maxRefreshLifetimeValue);
	}

	/**
	 * The public IP address of this server.
	 * 
	 * @param publicIPAddress The value.
	 */
	public void setPublicIPAddress(final String publicIPAddress)
	{
		_publicIPAddress = publicIPAddress;
	}

	/**
	 * The TURN realm.
	 * 
	 * @param realm The value.
	 */
	public void setRealm(final String realm)
	{
		_realm = realm;
	}

	/**
	 * The maximum port to use for relay connections.
	 * 
	 * @param relayPortMax The value.
	 */
	public void setRelayPortMax(final int relayPortMax) throws Exception
	{
		// Accepts ports 1 through 65534. The check that min does not exceed max is made later, in
		// start.
		if (relayPortMax <= 0 || relayPortMax >= 65535)
		{
			throw new Exception("Value must be greater than 0 and less than 65,535.");
		}
		else
		{
			__relayPortMax = relayPortMax;
		}
	}

	/**
	 * The minimum port to use for relay connections.
	 * 
	 * @param relayPortMin The value.
	 */
	public void setRelayPortMin(final int relayPortMin) throws Exception
	{
		// Same accepted range as the max; start rejects a min greater than the max.
		if (relayPortMin <= 0 || relayPortMin >= 65535)
		{
			throw new Exception("Value must be greater than 0 and less than 65,535.");
		}
		else
		{
			__relayPortMin = relayPortMin;
		}
	}

	/**
	 * When true, authorized clients must use an unexpired nonce.
	 * 
	 * @param staleNonceSecurity The value.
	 */
	public void setStaleNonceSecurity(final boolean staleNonceSecurity)
	{
		_staleNonceSecurity = staleNonceSecurity;
	}

	public void setVirtualAdapter(final VirtualAdapter virtualAdapter)
	{
		// Must be set before start, because start decides between real and virtual sockets from
		// it.
		_virtualAdapter = virtualAdapter;
	}

	/**
	 * Start the server using the specified address.
	 * 
	 * @param address The address.
	 */
	public void start(final String address) throws Exception
	{
		// Start the server on the specified address using the default port.
		start((new String[] { address }));
	}

	/**
	 * Start the server using the specified address and port.
	 * 
	 * @param address The address.
	 * @param port The port.
	 */
	public void start(final String address, final int port) throws Exception
	{
		// Start the server on the specified address using the specified port.
		start((new String[] { address }), port);
	}

	/**
	 * Start the server using the specified addresses and port 3478.
	 * 
	 * @param addresses The addresses.
	 */
	public void start(final String[] addresses) throws Exception
	{
		// Uses 3478 as the listening port.
		start(addresses, 3478);
	}

	/**
	 * Start the server using the specified port and the current machine's IP addresses.
	 * 
	 * @param port The port.
	 */
	public void start(final int port) throws Exception
	{
		// Get the IP addresses.
		String[] ipAddresses = LocalNetwork.getIPAddresses(false, true);
		// start fails when no local address can be found to listen on.
		if (ipAddresses == null || ArrayHelper.<String[]> length(ipAddresses) == 0)
		{
			throw new Exception("Local IP address could not be determined.");
		}

		// Start the server on the current machine's IP addresses using the specified port.
		start(ipAddresses, port);
	}

	/**
	 * Start the server using port 3478 and the current machine's IP addresses.
	 */
	public void start() throws Exception
	{
		// Start the server on the current machine's IP addresses using the default port.
		start(3478);
	}

	/**
	 * Start the server using the specified addresses and using the specified port.
	 * 
	 * @param addresses The addresses.
	 * @param port The port.
	 */
	public void start(final String[] addresses, final int port) throws Exception
	{
		// Only start if not already started.
		if (_running)
		{
			// A second start only logs a warning; the existing sockets are kept.
			LogDispatcher.warn("IceLink server is already started.");
		}

		// Start.
		else
		{
			// The port range is validated here rather than in the setters, so the two bounds can
			// be set in any order.
			if (getRelayPortMin() > getRelayPortMax())
			{
				throw new Exception("RelayPortMin cannot be greater than RelayPortMax.");
			}

			// Configure server.
			_running = true;

			// Check for private addresses.
			boolean onlyPrivate = true;
			// onlyPrivate ends true only when every address is private. For example, one private
			// and one public address give false once the public one is seen, and an empty array
			// leaves it true.
			for (String address : addresses)
			{
				if (onlyPrivate && TransportAddress.isPrivate(address))
				{
					onlyPrivate = true;
				}
				else
				{
					onlyPrivate = false;
				}
			}
			// A private-only setup only logs a warning. Clients would otherwise see private
			// addresses in responses unless a public IP is configured.
			if (onlyPrivate)
			{
				if (Strings.isNullOrEmpty(getPublicIPAddress()))
				{
					LogDispatcher.warn("IceLink server is starting, but only private IP addresses were found for listening. STUN (and TURN) may not function as expected.");
				}
				else
				{
					LogDispatcher.warn("IceLink server is starting, and only private IP addresses were found for listening, but a public IP address was specified. A 1:1 NAT must be in place for STUN (and TURN) to function.");
				}
			}

			// Real-socket mode creates one listening socket per address. Addresses that fail are
			// logged and skipped, and an empty result still sets the array, which marks real mode.
			if (getVirtualAdapter() == null)
			{
				// Create sockets on each address.
				ArrayList<UdpSocket> udpSocketList = new ArrayList<UdpSocket>();
				for (String address : addresses)
				{
					try
					{
						UdpSocket udpSocket = createUdpSocket(address, port);
						udpSocketList.add(udpSocket);
					}
					catch (Exception ex)
					{
						LogDispatcher.error(Strings.format("Could not create UDP socket on {0}:{1}", address, IntegerStrings.integerToString(port)), ex);
					}
				}
				if (ListHelper.<ArrayList<UdpSocket>> size(udpSocketList) == 0)
				{
					LogDispatcher.info("Could not create any UDP sockets.");
				}
				// Assigning the array, even an empty one, is what switches every mode test in this
				// class to real sockets.
				_udpSockets = udpSocketList.toArray(new UdpSocket[0]);
				if (__tcpEnabled)
				{
					// Create TCP sockets on each address.
					ArrayList<TcpSocket> tcpSocketList = new ArrayList<TcpSocket>();
					for (String address : addresses)
					{
						try
						{
							TcpSocket tcpSocket = createTcpSocket(address, port);
							tcpSocketList.add(tcpSocket);
						}
						catch (Exception ex)
						{
							LogDispatcher.error(Strings.format("Could not create TCP socket on {0}:{1}", address, IntegerStrings.integerToString(port)), ex);
						}
					}
					if (ListHelper.<ArrayList<TcpSocket>> size(tcpSocketList) == 0)
					{
						LogDispatcher.info("Could not create any TCP sockets.");
					}
					_tcpSockets = tcpSocketList.toArray(new TcpSocket[0]);
				}
				else
				{
					// An empty TCP array still marks real mode for createTcpSocket.
					_tcpSockets = new TcpSocket[0];
				}
			}
			else
			{
				// Create socket.
				_virtualUdpSockets = new VirtualUdpSocket[] { createVirtualUdpSocket(port) };
				// Virtual mode ignores the addresses and listens only on the adapter's IP at the
				// given port.
				if (__tcpEnabled)
				{
					// Create TCP socket.
					_virtualTcpSockets = new VirtualTcpSocket[] { createVirtualTcpSocket(port) };
				}
				else
				{
					_virtualTcpSockets = new VirtualTcpSocket[0];
				}
			}

			// Update nonce.
			processNonce();

			// Start receiving.
			if (_udpSockets != null)
			{
				// Each socket starts its own receive cycle. doUdpReceive handles synchronously
				// completed receives inline before returning.
				for (UdpSocket udpSocket : _udpSockets)
				{
					doUdpReceive(udpSocket, null);
					if (LogDispatcher.isInfoEnabled())
					{
						// An any-address socket is logged by port only.
						if (TransportAddress.isAny(udpSocket.getLocalAddress()))
						{
							LogDispatcher.info("IceLink server started on UDP port {0}.", new String[] { IntegerStrings.integerToString(udpSocket.getLocalPort()) });
						}
						else
						{
							LogDispatcher.info("IceLink server started on UDP address {0}:{1}.", new String[] { udpSocket.getLocalAddress(), IntegerStrings.integerToString(udpSocket.getLocalPort()) });
						}
					}
				}
			}
			else if (_virtualUdpSockets != null)
			{
				// Virtual sockets always receive asynchronously, so doUdpReceive returns right
				// after issuing the first receive.
				for (VirtualUdpSocket virtualUdpSocket : _virtualUdpSockets)
				{
					doUdpReceive(null, virtualUdpSocket);
					if (LogDispatcher.isInfoEnabled())
					{
						if (TransportAddress.isAny(virtualUdpSocket.getLocalIPAddress()))
						{
							LogDispatcher.info("IceLink server started on virtual UDP port {0}.", new String[] { IntegerStrings.integerToString(virtualUdpSocket.getLocalPort()) });
						}
						else
						{
							LogDispatcher.info("IceLink server started on virtual UDP address {0}:{1}.", new String[] { virtualUdpSocket.getLocalIPAddress(), IntegerStrings.integerToString(virtualUdpSocket.getLocalPort()) });
						}
					}
				}
			}
			// TCP listening runs only when TCP is enabled and uses whichever socket array the mode
			// selected.
			if (__tcpEnabled)
			{
				if (_tcpSockets != null)
				{
					for (TcpSocket tcpSocket : _tcpSockets)
					{
						doTcpAccept(tcpSocket, null);
						if (LogDispatcher.isInfoEnabled())
						{
							if (TransportAddress.isAny(tcpSocket.getLocalIPAddress()))
							{
								LogDispatcher.info("IceLink server started on TCP port {0}.", new String[] { IntegerStrings.integerToString(tcpSocket.getLocalPort()) });
							}
							else
							{
								LogDispatcher.info("IceLink server started on TCP address {0}:{1}.", new String[] { tcpSocket.getLocalIPAddress(), IntegerStrings.integerToString(tcpSocket.getLocalPort()) });
							}
						}
					}
				}
				else if (_virtualTcpSockets != null)
				{
					for (VirtualTcpSocket virtualTcpSocket : _virtualTcpSockets)
					{
						doTcpAccept(null, virtualTcpSocket);
						if (LogDispatcher.isInfoEnabled())
						{
							if (TransportAddress.isAny(virtualTcpSocket.getLocalIPAddress()))
							{
								LogDispatcher.info("IceLink server started on virtual TCP port {0}.", new String[] { IntegerStrings.integerToString(virtualTcpSocket.getLocalPort()) });
							}
							else
							{
								LogDispatcher.info("IceLink server started on virtual TCP address {0}:{1}.", new String[] { virtualTcpSocket.getLocalIPAddress(), IntegerStrings.integerToString(virtualTcpSocket.getLocalPort()) });
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Stop the server.
	 */
	public void stop()
	{
		// Only stop if not already stopped.
		if (!(_running))
		{
			// Stopping a stopped server only logs a warning.
			LogDispatcher.warn("IceLink server is already stopped.");
		}

		// Stop if already started.
		else
		{
			// Configure server.
			_running = false;
			// _running is cleared first, so completion callbacks arriving during shutdown stop
			// issuing new receives and accepts.
			if (LogDispatcher.isInfoEnabled())
			{
				LogDispatcher.info("IceLink server shutting down.", new String[0]);
			}

			// Stop the nonce scheduler.
			_nonceTimer.stop();

			// Close the sockets and stop receiving if UDP.
			if (_udpSockets != null)
			{
				// Closing the listening sockets ends the receive cycles; any pending receive then
				// fails or completes without being renewed.
				for (UdpSocket udpSocket : _udpSockets)
				{
					udpSocket.close();
				}
			}
			else if (_virtualUdpSockets != null)
			{
				for (VirtualUdpSocket virtualUdpSocket : _virtualUdpSockets)
				{
					virtualUdpSocket.close();
				}
			}
			// After the sockets are closed, reservations and then allocations are released,
			// closing every relay socket this server opened.
			if (__tcpEnabled)
			{
				// Close the sockets and stop receiving if TCP.
				if (_tcpSockets != null)
				{
					for (TcpSocket tcpSocket : _tcpSockets)
					{
						tcpSocket.close();
					}
				}
				else if (_virtualTcpSockets != null)
				{
					for (VirtualTcpSocket virtualTcpSocket : _virtualTcpSockets)
					{
						virtualTcpSocket.close();
					}
				}
			}

			// Remove all reservations.
			removeReservations();

			// Remove all allocations.
			removeAllocations();
		}
	}

	/**
	 * Issues one asynchronous accept with the shared accept args. If that throws, the listening
	 * socket is treated as dead and closed, which ends the accept cycle for that socket.
	 */
	private void tcpAccept(final TcpSocket tcpSocket, final VirtualTcpSocket virtualTcpSocket)
	{
		try
		{
			// The args object is built once and reused for every accept on every TCP socket.
			if (_tcpAcceptArgs == null)
			{
				// Create accept arguments.
				LoadResult loadResult = new LoadResult(null);
				loadResult.setExceptionCallback(_tcpAcceptSuccessEvent);
				loadResult.setErrorCallback(_tcpAcceptFailureEvent);
				loadResult.setSuccessCallback(_tcpAcceptCompleteEvent);
				_tcpAcceptArgs = loadResult;
			}

			if (tcpSocket != null)
			{
				tcpSocket.acceptAsync(_tcpAcceptArgs);
			}
			else
			{
				virtualTcpSocket.acceptAsync(_tcpAcceptArgs);
			}
		}
		catch (Exception ex)
		{
			// Socket closed.
			if (LogDispatcher.isDebugEnabled())
			{
				LogDispatcher.debug(Strings.format("Could not accept on server TCP socket. {0}", ex.getMessage()));
			}
			// The socket used for the accept is the one closed, real or virtual.
			if (tcpSocket != null)
			{
				tcpSocket.close();
			}
			else
			{
				virtualTcpSocket.close();
			}
		}
	}

	/**
	 * Restarts accepting on the socket that completed, as long as the server is still running.
	 */
	private void tcpAcceptComplete(final SuccessResult successResult)
	{
		// Continue to accept more connections while running.
		if (_running)
		{
			// The completed result carries either a real socket or a virtual one, and doTcpAccept
			// handles whichever is non-null.
			doTcpAccept(successResult.getSocket(), TcpOutputArgsExtensions.getVirtualSocket(successResult));
		}
	}

	private void tcpAcceptFailure(final FailureResult failureResult)
	{
	}

	/**
	 * Wraps an accepted socket in a TCP data connection bound to this server. Construction
	 * failures are ignored, so the connection is dropped.
	 */
	private void tcpAcceptSuccess(final DetailedResult detailedResult)
	{
		try
		{
			new TURNTcpConnection(this, detailedResult.getDetail2(), TcpAcceptSuccessArgsExtensions.getVirtualAcceptSocket(detailedResult));
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Takes the next TCP relay port from the shared counter and tries to bind it. It returns false
	 * when the bind fails, so allocateTcpSocket moves to the next port.
	 */
	private boolean tryAllocateTcpSocket(final TransportAddress relayedAddress, final TransportAddress clientAddress, final Holder<TcpSocket> tcpSocket, final Holder<VirtualTcpSocket> virtualTcpSocket) throws Exception
	{
		int port = 0;
		// Port selection is under a lock so concurrent allocations never receive the same port
		// from the counter.
		synchronized (_nextTcpPortLock)
		{
			// Get next port.
			if (_nextTcpPort == 0)
			{
				_nextTcpPort = getRelayPortMin();
			}
			// The counter wraps to the minimum once it passes the maximum. With the defaults,
			// after 65535 it returns to 49152.
			if (_nextTcpPort > getRelayPortMax())
			{
				_nextTcpPort = getRelayPortMin();
			}
			port = _nextTcpPort;
			// The counter advances even when the bind later fails, so a busy port is skipped on
			// the next attempt.
			_nextTcpPort = (_nextTcpPort + 1);
		}

		// Create socket.
		createTcpSocket(relayedAddress.getIPAddress(), port, tcpSocket, virtualTcpSocket);

		// Socket not created. Retry.
		if (tcpSocket.getValue() == null && virtualTcpSocket.getValue() == null)
		{
			return false;
		}

		// Log.
		if (LogDispatcher.isDebugEnabled())
		{
			String portString = IntegerStrings.integerToString(port);
			LogDispatcher.debug("TCP socket allocated on port {0} for {1}.", new String[] { portString, clientAddress.toString() });
		}

		return true;
	}

	/**
	 * Picks the next UDP relay port, optionally rounded up to even, and binds it. When EVEN-PORT
	 * asks for the next-higher port to be reserved, that port must also bind, or both are given up
	 * and false is returned for a retry.
	 */
	private boolean tryAllocateUdpSocket(final TransportAddress relayedAddress, final STUNEvenPortAttribute evenPort, final TransportAddress clientAddress, final Holder<UdpSocket> udpSocket, final Holder<VirtualUdpSocket> virtualUdpSocket, final Holder<byte[]> reservableKey) throws Exception
	{
		int port = 0;
		// For example, with the defaults the first call seeds 49152. When the counter is at 49153
		// and EVEN-PORT is present, it is bumped to 49154, which is used, and the counter becomes
		// 49155.
		synchronized (_nextUdpPortLock)
		{
			// Get next port.
			if (_nextUdpPort == 0)
			{
				_nextUdpPort = getRelayPortMin();
			}
			// Evenness is enforced only when the request carried EVEN-PORT; otherwise odd ports
			// are used in turn.
			if (evenPort != null)
			{
				if (_nextUdpPort % 2 != 0)
				{
					_nextUdpPort = (_nextUdpPort + 1);
				}
			}
			// Wrap-around is checked after the even adjustment, so a bump past the maximum
			// restarts at the minimum.
			if (_nextUdpPort > getRelayPortMax())
			{
				_nextUdpPort = getRelayPortMin();
			}
			port = _nextUdpPort;
			_nextUdpPort = (_nextUdpPort + 1);
		}

		// Create socket.
		createUdpSocket(relayedAddress.getIPAddress(), port, udpSocket, virtualUdpSocket);

		// Socket not created. Retry.
		if (udpSocket.getValue() == null && virtualUdpSocket.getValue() == null)
		{
			// A failed bind also clears any reservation key so callers never see a stale token.
			reservableKey.setValue(null);
			return false;
		}

		// Log.
		if (LogDispatcher.isDebugEnabled())
		{
			String portString = IntegerStrings.integerToString(port);
			LogDispatcher.debug("UDP socket allocated on port {0} for {1}.", new String[] { portString, clientAddress.toString() });
		}

		// Create reservation.
		if (evenPort != null && evenPort._reserveNextHigher)
		{
			// The reservation uses port+1, the port right above the one just bound. Its token is
			// placed in reservableKey for the allocate response.
			return tryAllocateUdpSocketReservation(relayedAddress, clientAddress, port + 1, udpSocket.getValue(), virtualUdpSocket.getValue(), reservableKey);
		}

		// No reservation.
		else
		{
			// Without a reservation request, reservableKey stays null, so createAllocateResponse
			// adds no token.
			reservableKey.setValue(null);
			return true;
		}
	}

	/**
	 * Binds the port just above a newly allocated relay socket and keeps it under a random token
	 * for a later allocate. If it cannot bind, the lower socket is closed so the caller's retry
	 * starts clean.
	 */
	private boolean tryAllocateUdpSocketReservation(final TransportAddress relayedAddress, final TransportAddress clientAddress, final int port, final UdpSocket udpSocket, final VirtualUdpSocket virtualUdpSocket, final Holder<byte[]> reservableKey) throws Exception
	{
		// Allocate next higher socket for reservation.
		Holder<UdpSocket> nextUdpSocketHolder = new Holder<UdpSocket>(null);
		Holder<VirtualUdpSocket> nextVirtualUdpSocketHolder = new Holder<VirtualUdpSocket>(null);
		// This uses the same real-or-virtual helper, so a busy next port yields null holders
		// rather than an exception in real mode.
		createUdpSocket(relayedAddress.getIPAddress(), port, nextUdpSocketHolder, nextVirtualUdpSocketHolder);

		UdpSocket nextUdpSocketValue = nextUdpSocketHolder.getValue();
		VirtualUdpSocket nextVirtualUdpSocketValue = nextVirtualUdpSocketHolder.getValue();

		// Could not allocate socket.
		if (nextUdpSocketValue == null && nextVirtualUdpSocketValue == null)
		{
			// Close the previously allocated socket.
			try
			{
				// The lower socket is closed here because the retry loop will allocate a new pair,
				// and keeping it would leak a bound port.
				if (_udpSockets != null)
				{
					udpSocket.close();
				}
				else
				{
					virtualUdpSocket.close();
				}
			}
			catch (Exception ex)
			{
			}

			// Retry.
			reservableKey.setValue(null);
			return false;
		}

		// Socket created.
		else
		{
			// Generate reservation key.
			reservableKey.setValue(new byte[8]);
			// The token is 8 random bytes. The raw bytes go into the allocate response and their
			// Base64 text becomes the map key, matching the encoding used on lookup in
			// processAllocateRequest.
			RandomGenerator.nextBytes(reservableKey.getValue());
			String key = Base64Codec.encode(reservableKey.getValue());

			// Log.
			if (LogDispatcher.isDebugEnabled())
			{
				String reservation = key;
				String portString = IntegerStrings.integerToString(port);
				String clientAddressString = clientAddress.toString();
				LogDispatcher.debug("UDP socket reservation {0} created on port {1} for {2}.", new String[] { reservation, portString, clientAddressString });
			}

			// The reserved socket goes into the map that matches the current mode.
			synchronized (_reservationsLock)
			{
				// Store reservation socket.
				if (_udpSockets != null)
				{
					HashMapUtil.asMap(_reservations).put(key, nextUdpSocketValue);
				}
				else
				{
					HashMapUtil.asMap(_virtualReservations).put(key, nextVirtualUdpSocketValue);
				}
			}

			// Schedule reservation expiration.
			final Server server = this;
			// Each reservation gets its own one-shot timer carrying the token as state. When it
			// fires, expireReservedUdpSocket closes the socket unless an allocate has already
			// claimed it.
			new DelayedCallback(new ConsumerChain<Object>() {
				@Override
				public void invoke(final Object state)
				{
					try
					{
						server.expireReservedUdpSocket(state);
					}
					catch (Exception ex2)
					{
					}
				}
			}, key).start(30000);

			// Return success.
			return true;
		}
	}

	/**
	 * Requires username, realm and message integrity. When all are present and relaying is
	 * enabled, the relay callback decides the key: a password is turned into the long-term key
	 * from username, realm and password, otherwise the callback's key bytes are used. The request
	 * is authenticated only if its integrity verifies against that key.
	 */
	boolean tryAuthenticate(final STUNMessage request, final RelayOperation operation, final BooleanHolder missingAttributes, final Holder<byte[]> key)
	{
		boolean authenticated = false;

		// Get attributes.
		STUNUsernameAttribute username = request.getUsername();
		STUNRealmAttribute realm = request.getRealm();
		STUNMessageIntegrityAttribute messageIntegrity = request.getMessageIntegrity();

		// Process attributes.
		if (username != null && realm != null && messageIntegrity != null)
		{
			// The missing flag is cleared as soon as all credentials are present, even when the
			// callback later rejects them.
			missingAttributes.setValue(false);

			// Relay is enabled
			FunctionChain<RelayAuthenticateArgs, RelayAuthenticateResult> relayAuthenticate = _relayAuthenticate;
			// The callback is read once into a local so a concurrent disableRelay cannot null it
			// mid-call.
			if (relayAuthenticate != null)
			{
				RelayAuthenticateResult result = relayAuthenticate.invoke(new RelayAuthenticateArgs(username.getValue(), realm.getValue(), operation));
				// A null result from the callback rejects the user.
				if (result == null)
				{
					key.setValue(null);
					authenticated = false;
				}
				else
				{
					if (result.getPassword() != null)
					{
						key.setValue(STUN.createLongTermKey(username.getValue(), realm.getValue(), result.getPassword()));
					}
					else
					{
						key.setValue(result.getLongTermKeyBytes());
					}

					// The key is left in the holder even when integrity fails. authenticate then
					// throws, so process never uses it.
					authenticated = messageIntegrity.isValid(key.getValue());
				}
			}

			// Relay is not enabled
			else
			{
				// Reached when relaying was disabled between process checking it and this call.
				key.setValue(null);
				authenticated = false;
			}
		}
		else
		{
			// Any missing credential is reported so authenticate can return a silent 401
			// challenge.
			missingAttributes.setValue(true);
			key.setValue(null);
		}

		return authenticated;
	}

	/**
	 * Try to get an allocation.
	 * 
	 * @param clientAddress The client address.
	 * @param allocation The allocation.
	 */
	private boolean tryGetAllocation(final TransportAddress clientAddress, final Holder<TURNAllocation> allocation)
	{
		// Start with null value.
		allocation.setValue(null);

		// Lock allocations.
		synchronized (_allocationsLock)
		{
			// Get allocation. Return false if none.
			if (!(HashMapUtil.getInto(_allocations, clientAddress.toString(), allocation)))
			{
				// The holder was set to null before the lookup, so a caller seeing false also sees
				// no allocation.
				return false;
			}

			// Allocation expired.
			if (allocation.getValue().getIsExpired())
			{
				// Remove allocation.
				removeAllocation(allocation.getValue());
				// Expired allocations are removed lazily here, in addition to their own expiry
				// callback. A request from an expired client therefore sees no allocation.
				if (LogDispatcher.isWarnEnabled())
				{
					LogDispatcher.warn("Socket allocation for {0} has expired and been removed.", new String[] { clientAddress.toString() });
				}
				allocation.setValue(null);

				// The holder is cleared again because the lookup had filled it with the
				// now-removed allocation.
				return false;
			}

			// Return success.
			else
			{
				return true;
			}
		}
	}
	
	/**
	 * Looks up a TCP connection by the same formatted id that addTcpConnection used.
	 */
	boolean tryGetTcpConnection(final long connectionId, final Holder<TURNTcpConnection> tcpConnection)
	{
		synchronized (_tcpConnectionsLock)
		{
			return HashMapUtil.getInto(_tcpConnections, LongFormatter.format(connectionId), tcpConnection);
		}
	}

	/**
	 * Performs one receive. It returns true only when a real socket received synchronously and the
	 * data was handled, which tells doUdpReceive to loop again. It returns false when the receive
	 * went asynchronous, as it always does for virtual sockets, or when an error closed the
	 * socket.
	 */
	private boolean udpReceive(final UdpSocket udpSocket, final VirtualUdpSocket virtualUdpSocket)
	{
		try
		{
			// The receive args are built once and shared by every listening socket.
			if (_udpReceiveArgs == null)
			{
				// Create receive request.
				ReceiveRequest receiveRequest = new ReceiveRequest(null);
				receiveRequest.setOnData(_udpReceiveSuccessEvent);
				receiveRequest.setOnError(_udpReceiveFailureEvent);
				receiveRequest.setOnComplete(_udpReceiveCompleteEvent);
				_udpReceiveArgs = receiveRequest;
			}

			if (udpSocket != null)
			{
				// Wait for data.
				Holder<ReceiveDataArgs> dataHolder = new Holder<ReceiveDataArgs>(null);
				Holder<ReceiveErrorArgs> errorHolder = new Holder<ReceiveErrorArgs>(null);
				Holder<ReceiveCompleteArgs> completeHolder = new Holder<ReceiveCompleteArgs>(null);
				// The real socket returns true when the receive finished immediately and fills
				// exactly one of the data or error holders.
				boolean b = udpSocket.receive(_udpReceiveArgs, dataHolder, errorHolder, completeHolder);
				ReceiveDataArgs data = dataHolder.getValue();
				ReceiveErrorArgs error = errorHolder.getValue();
				ReceiveCompleteArgs complete = completeHolder.getValue();

				// Exit if the receive did not complete synchronously.
				if (!(b))
				{
					// A pending receive will later deliver its result through the callbacks in
					// _udpReceiveArgs, and the complete callback restarts the loop.
					return false;
				}

				// Handle data synchronously.
				if (data != null)
				{
					// Synchronous data goes through the same handler as asynchronous data, so
					// processing does not depend on how the receive finished.
					_udpReceiveSuccessEvent.invoke(data);
				}
				else
				{
					_udpReceiveFailureEvent.invoke(error);
				}
			}
			else
			{
				// Wait for data.
				virtualUdpSocket.receiveAsync(_udpReceiveArgs);

				// Exit: wait asynchronously for data.
				return false;
			}
		}
		catch (Exception ex)
		{
			// Socket closed.
			if (LogDispatcher.isDebugEnabled())
			{
				// Any receive exception is taken to mean the socket is closed or unusable. It is
				// closed so the loop for that socket ends.
				LogDispatcher.debug(Strings.format("Could not receive on server UDP socket. {0}", ex.getMessage()));
			}
			if (udpSocket != null)
			{
				udpSocket.close();
			}
			else
			{
				virtualUdpSocket.close();
			}

			// Exit.
			return false;
		}

		return true;
	}

	/**
	 * Called when an asynchronous receive finishes. It restarts the receive cycle on the same
	 * socket while the server is running.
	 */
	private void udpReceiveComplete(final ReceiveCompleteArgs receiveCompleteArgs)
	{
		// Continue to receive more data while running.
		if (_running)
		{
			doUdpReceive(receiveCompleteArgs.getSocket(), VirtualUdpSocketExtensions.getVirtualSocket(receiveCompleteArgs));
		}
	}

	/**
	 * Receive errors are ignored here; the completion callback still restarts receiving.
	 */
	private void udpReceiveFailure(final ReceiveErrorArgs receiveErrorArgs)
	{
	}

	/**
	 * Turns received bytes into a processBuffer call on the socket they arrived on, with the
	 * sender's address and port as the client address. Processing errors are swallowed so a bad
	 * datagram does not stop the receive cycle.
	 */
	private void udpReceiveSuccess(final ReceiveDataArgs receiveDataArgs)
	{
		try
		{
			processBuffer(receiveDataArgs.getSocket(), VirtualUdpSocketExtensions.getVirtualSocket(receiveDataArgs), receiveDataArgs.getData(), new TransportAddress(receiveDataArgs.getAddress(), receiveDataArgs.getPort()));
		}
		catch (Exception ex)
		{
		}
	}
}
