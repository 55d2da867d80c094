/*
 * Serves one TCP connection accepted by a TURN server, over either a real TcpSocket or a
 * VirtualTcpSocket, and runs the TURN-over-TCP request flow on it. Received bytes are collected in
 * a buffer and parsed into STUN messages, and process() dispatches each one by type. The first
 * allocate or connection-bind request fixes the connection's role as Control or ClientData. On a
 * Control connection, a connect request asks the allocation to open an outbound connection to a
 * peer. On success this issues a random connection id and starts a 30-second timer, within which
 * another connection must send a connection-bind carrying that id. Responses come back through
 * callbacks and go out via sendResponse. startListening must be called before anything is
 * received.
 */
package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;
import app.chat.LogDispatcher;
import app.chat.DynamicObject;
import app.chat.Holder;
import app.chat.ErrorResult;
import app.chat.BytesResult;
import app.chat.CountResult;
import app.chat.TcpSocket;
import app.chat.ConsumerChain;
import app.chat.Strings;
import app.chat.TaskRequest;
import app.chat.ConnectFailureResult;
import app.chat.CodeResult;
import app.chat.RequestResult;
import app.chat.DelayedCallback;

class TURNTcpConnection extends DynamicObject
{
    /* The client address. */
    public TransportAddress getClientAddress()
    {
        return _clientAddress;
    }
    private void setClientAddress(TransportAddress value)
    {
        _clientAddress = value;
    }
    private TransportAddress _clientAddress;

    /* The connection id. */
    public long getConnectionId()
    {
        return _connectionId;
    }
    private void setConnectionId(long value)
    {
        _connectionId = value;
    }
    /**
     * Holds -1 while no peer connection is pending. processConnectRequest sets it to a random
     * value, and a connect failure or a bind timeout resets it to -1.
     */
    private long _connectionId;

    /* The associated allocation. */
    private TURNTcpAllocation _allocation;

    /* Is the connection listening? */
    private boolean _listening = false;
    /**
     * Guards only the _listening flag; the receive loop itself runs outside this lock.
     */
    private Object _listeningLock = new Object();

    /* Start listening on the server connection. */
    public void startListening()
    {
        // The check and the set happen under the lock, so concurrent callers start at most one
        // receive loop. Later calls return without effect.
        synchronized (_listeningLock)
        {
            if (_listening)
            {
                return;
            }
            _listening = true;
        }
        // Called after the lock is released, so the first receive does not hold _listeningLock.
        doReceive();
    }   

    /* Is the connection closed? */
    public boolean getIsClosed()
    {
        // Only the socket that is present is consulted. If neither socket were set, this would
        // report open.
        return (getSocket() != null && getSocket().isClosed()) ||
               (getVirtualSocket() != null && getVirtualSocket().getIsClosed());
    }

    /* The peer address. */
    public TransportAddress getPeerAddress()
    {
        return _peerAddress;
    }
    private void setPeerAddress(TransportAddress value)
    {
        _peerAddress = value;
    }
    private TransportAddress _peerAddress;

    /* The client data connection. */
    private TURNTcpConnection _clientDataConnection;

    /* The associated TURN TCP server. */
    public Server getServer()
    {
        return _server;
    }
    private void setServer(Server value)
    {
        _server = value;
    }
    private Server _server;

    /* The associated TURN TCP server address. */
    public TransportAddress getServerAddress()
    {
        return _serverAddress;
    }
    private void setServerAddress(TransportAddress value)
    {
        _serverAddress = value;
    }
    private TransportAddress _serverAddress;

    /* The associated TCP socket. */
    public TcpSocket getSocket()
    {
        return _socket;
    }
    private void setSocket(TcpSocket value)
    {
        _socket = value;
    }
    private TcpSocket _socket;

    /* The associated virtual TCP socket. */
    public VirtualTcpSocket getVirtualSocket()
    {
        return _virtualSocket;
    }
    private void setVirtualSocket(VirtualTcpSocket value)
    {
        _virtualSocket = value;
    }
    private VirtualTcpSocket _virtualSocket;

    /* The connection type. */
    public TURNTcpConnectionType getType()
    {
        return _type;
    }
    private void setType(TURNTcpConnectionType value)
    {
        _type = value;
    }
    private TURNTcpConnectionType _type;

    /* Initialize. */
    public TURNTcpConnection(Server server, TcpSocket tcpSocket, VirtualTcpSocket virtualSocket)
    {
        // The caller passes exactly one usable socket. When tcpSocket is null, virtualSocket must
        // be non-null, or the address lookups below fail. The client address is the socket's
        // remote end and the server address is its local end.
        setServer(server);
        setSocket(tcpSocket);
        setVirtualSocket(virtualSocket);
        setType(TURNTcpConnectionType.Unknown);
        setConnectionId(-1);
        setClientAddress(tcpSocket != null ?
            new TransportAddress(tcpSocket.getRemoteIPAddress(), tcpSocket.getRemotePort()) :
            new TransportAddress(virtualSocket.getRemoteIPAddress(), virtualSocket.getRemotePort()));
        setServerAddress(tcpSocket != null ?
            new TransportAddress(tcpSocket.getLocalIPAddress(), tcpSocket.getLocalPort()) :
            new TransportAddress(virtualSocket.getLocalIPAddress(), virtualSocket.getLocalPort()));
        setPeerAddress(null);

        // The anonymous callbacks call back into this instance through outer. They swallow every
        // exception, so a failing handler never propagates into the socket layer that invokes
        // them.
        TURNTcpConnection outer = this;
        _receiveSuccessEvent = new ConsumerChain<BytesResult>()
        {
            public void invoke(BytesResult state)
            {
                try
                {
                    outer.receiveSuccess(state);
                }
                catch (Exception ex) {}
            }
        };
        _receiveFailureEvent = new ConsumerChain<ErrorResult>()
        {
            public void invoke(ErrorResult state)
            {
                try
                {
                    outer.receiveFailure(state);
                }
                catch (Exception ex) {}
            }
        };
        _receiveCompleteEvent = new ConsumerChain<CountResult>()
        {
            public void invoke(CountResult state)
            {
                try
                {
                    outer.receiveComplete(state);
                }
                catch (Exception ex) {}
            }
        };
    }

    /**
     * Called by a Control connection from updateWithClientDataConnection. The installed callback
     * receives every raw buffer that processBuffer reads on this ClientData connection.
     */
    public void updateWithClientDataCallback(ConsumerChain<byte[]> value) throws Exception
    {
        if (getType() != TURNTcpConnectionType.ClientData)
        {
            throw new Exception("Only client data connections can be updated with a client data callback.");
        }

        _clientDataCallback = value;
    }
    private ConsumerChain<byte[]> _clientDataCallback;

    /**
     * Returns true only while a bind timer exists and stop() succeeds, that is, after a successful
     * connect and before the timeout has fired. processConnectionBindRequest turns false into a
     * bad-request error.
     */
    public boolean updateWithClientDataConnection(TURNTcpConnection connection) throws Exception
    {
        if (getType() != TURNTcpConnectionType.Control)
        {
            throw new Exception("Only control connections can be updated with a client data connection.");
        }

        // Stop the receive connection bind timer.
        DelayedCallback timer = _receiveConnectionBindTimer;
        if (timer != null && timer.stop())
        {
            _clientDataConnection = connection;

            TURNTcpConnection outer = this;
            // Wires the data connection to this one: each buffer that arrives on it is handed to
            // relayBufferToPeer on this Control connection.
            _clientDataConnection.updateWithClientDataCallback(new ConsumerChain<byte[]>()
            {
                public void invoke(byte[] state)
                {
                    try
                    {
                        outer.relayBufferToPeer(state);
                    }
                    catch (Exception ex) {}
                }
            });

            return true;
        }
        return false;
    }

    //
    // Methods.
    //

    /* Process a TCP connect request fail. */
    private void onConnectFailure(ConnectFailureResult result)
    {
        // The data is the TURNTcpConnectState that processConnectRequest attached to the
        // TaskRequest, carrying the original request and the callback.
        TURNTcpConnectState state = (TURNTcpConnectState)result.getData();
        STUNConnectRequest request = state.getRequest();

        // A flagged result is logged as a timeout; any other failure is logged with the exception
        // message.
        if (result.isFlagged())
        {
            LogDispatcher.warn("Could not process TCP connect request for {0} to {1} - connection timed out.", new String[] {
                getClientAddress().toString(),
                getPeerAddress().toString() });
        }
        else
        {
            LogDispatcher.warn("Could not process TCP connect request for {0} to {1} - connection failed ({2}).", new String[] {
                getClientAddress().toString(),
                getPeerAddress().toString(),
                result.getException().getMessage() });
        }

        // Clearing the peer address lets a later connect request on this control connection pass
        // the already-exists check in processConnectRequest.
        setPeerAddress(null);
        setConnectionId(-1);
        // Whatever the cause, the client receives a connection-timeout-or-failure error, completed
        // through the same path as a success.
        state.setResponse(getServer().createExceptionResponse(request, getClientAddress(), new STUNConnectionTimeoutOrFailureException()));
        processConnectRequestCallback(state);
    }

    /* Process a TCP connect request success. */
    private void onConnectSuccess(CodeResult result)
    {
        TURNTcpConnectState state = (TURNTcpConnectState)result.getData();
        STUNConnectRequest request = state.getRequest();

        if (LogDispatcher.isDebugEnabled())
        {
            LogDispatcher.debug("Processed TCP connect request from {0} to {1}.", new String[] {
                getClientAddress().toString(),
                getPeerAddress().toString() });
        }
        // The response carries the connection id, which the client must echo in a connection-bind
        // request on a new TCP connection.
        STUNConnectResponse response = new STUNConnectResponse(request.getTransactionId(), true /* success */);
        response.setConnectionId(new STUNConnectionIdAttribute(getConnectionId()));
        state.setResponse(response);

        // Set up the receive connection bind timer.
        TURNTcpConnection outer = this;
        // The timer is created and started before processConnectRequestCallback sends the
        // response. A bind request prompted by that response therefore always finds a running
        // timer to stop.
        _receiveConnectionBindTimer = new DelayedCallback(new ConsumerChain<Object>()
        {
            public void invoke(Object state)
            {
                try
                {
                    outer.receiveConnectionBindTimeout(state);
                }
                catch (Exception ex) {}
            }
        }, null /* state */);
        // 30000 ms is 30 seconds. If no bind arrives in time, receiveConnectionBindTimeout clears
        // the peer address and the connection id.
        _receiveConnectionBindTimer.start(30000);

        processConnectRequestCallback(state);
    }

    /* Process a STUN message internally. */
    private void process(STUNMessage message, ConsumerChain<STUNMessage> callback)
    {
        // Each branch first checks the connection type, then lets the server's before-event veto
        // the request, in which case an error response is returned. Thrown STUN exceptions are
        // turned into error responses by the catch below. A message type no branch handles leaves
        // response null, and the callback still runs with null.
        STUNMessage response = null;
        try
        {
            ServerEventArgs serverArgs = new ServerEventArgs(getServer(), getClientAddress());
            byte[] messageIntegrity = null;

            if (message instanceof STUNAllocateRequest)
            {
                if (LogDispatcher.isDebugEnabled())
                {
                    LogDispatcher.debug("Processing TCP allocate request from {0}.", new String[] {
                        getClientAddress().toString() });
                }

                // An allocate is accepted only on a fresh connection. The type becomes Control
                // before the before-event, so a cancelled allocate still leaves the connection as
                // Control.
                if (getType() != TURNTcpConnectionType.Unknown)
                {
                    throw new STUNBadRequestException();
                }
                setType(TURNTcpConnectionType.Control);

                serverArgs.setAllocateInfo(new AllocateInfo(message));
                if (getServer().raiseBeforeEvent(EventType.BeforeAllocate, ProtocolType.Tcp, serverArgs))
                {
                    Holder<byte[]> messageIntegrityRef = new Holder<byte[]>(null);
                    Holder<TURNAllocation> allocationRef = new Holder<TURNAllocation>(null);
                    // The server fills both holders: the key for message integrity, if
                    // authentication produced one, and the allocation it created or found.
                    response = getServer().processAllocateRequest((STUNAllocateRequest)message, ProtocolType.Tcp, getServerAddress(), null, null, getClientAddress(), messageIntegrityRef, allocationRef);
                    messageIntegrity = messageIntegrityRef.getValue();

                    TURNAllocation allocation = allocationRef.getValue();
                    // Only a TCP allocation is kept. Otherwise _allocation stays null, and later
                    // connect requests fail with an allocation mismatch.
                    if (allocation instanceof TURNTcpAllocation)
                    {
                        _allocation = (TURNTcpAllocation)allocation;
                    }

                    serverArgs.setAllocateInfo(new AllocateInfo(message, response));
                    getServer().raiseAfterEvent(EventType.AfterAllocate, ProtocolType.Tcp, serverArgs);

                    if (LogDispatcher.isDebugEnabled())
                    {
                        LogDispatcher.debug("Processed TCP allocate request from {0}.", new String[] {
                            getClientAddress().toString() });
                    }
                }
                else
                {
                    response = getServer().createErrorResponse(message, getClientAddress(), serverArgs.getCancelledError());
                }
            }
            else if (message instanceof STUNRefreshRequest)
            {
                if (LogDispatcher.isDebugEnabled())
                {
                    LogDispatcher.debug("Processing TCP refresh request from {0}.", new String[] {
                        getClientAddress().toString() });
                }

                // Refresh, create-permission and connect requests are valid only after an allocate
                // has made this a Control connection.
                if (getType() != TURNTcpConnectionType.Control)
                {
                    throw new STUNBadRequestException();
                }

                serverArgs.setRefreshInfo(new RefreshInfo(message));
                if (getServer().raiseBeforeEvent(EventType.BeforeRefresh, ProtocolType.Tcp, serverArgs))
                {
                    Holder<byte[]> messageIntegrityRef = new Holder<byte[]>(null);
                    response = getServer().processRefreshRequest((STUNRefreshRequest)message, getClientAddress(), messageIntegrityRef);
                    messageIntegrity = messageIntegrityRef.getValue();

                    serverArgs.setRefreshInfo(new RefreshInfo(message, response));
                    getServer().raiseAfterEvent(EventType.AfterRefresh, ProtocolType.Tcp, serverArgs);

                    if (LogDispatcher.isDebugEnabled())
                    {
                        LogDispatcher.debug("Processed TCP refresh request from {0}.", new String[] {
                            getClientAddress().toString() });
                    }
                }
                else
                {
                    response = getServer().createErrorResponse(message, getClientAddress(), serverArgs.getCancelledError());
                }
            }
            else if (message instanceof STUNCreatePermissionRequest)
            {
                if (LogDispatcher.isDebugEnabled())
                {
                    LogDispatcher.debug("Processing TCP create-permission request from {0}.", new String[] {
                        getClientAddress().toString() });
                }

                if (getType() != TURNTcpConnectionType.Control)
                {
                    throw new STUNBadRequestException();
                }

                serverArgs.setCreatePermissionInfo(new CreatePermissionInfo(message));
                if (getServer().raiseBeforeEvent(EventType.BeforeCreatePermission, ProtocolType.Tcp, serverArgs))
                {
                    Holder<byte[]> messageIntegrityRef = new Holder<byte[]>(null);
                    response = getServer().processCreatePermissionRequest((STUNCreatePermissionRequest)message, getClientAddress(), messageIntegrityRef);
                    messageIntegrity = messageIntegrityRef.getValue();

                    serverArgs.setCreatePermissionInfo(new CreatePermissionInfo(message, response));
                    getServer().raiseAfterEvent(EventType.AfterCreatePermission, ProtocolType.Tcp, serverArgs);

                    if (LogDispatcher.isDebugEnabled())
                    {
                        LogDispatcher.debug("Processed TCP create-permission request from {0}.", new String[] {
                            getClientAddress().toString() });
                    }
                }
                else
                {
                    response = getServer().createErrorResponse(message, getClientAddress(), serverArgs.getCancelledError());
                }
            }
            else if (message instanceof STUNConnectRequest)
            {
                if (LogDispatcher.isDebugEnabled())
                {
                    LogDispatcher.debug("Processing TCP connect request from {0}.", new String[] {
                        getClientAddress().toString() });
                }

                if (getType() != TURNTcpConnectionType.Control)
                {
                    throw new STUNBadRequestException();
                }

                serverArgs.setConnectInfo(new ConnectInfo(message));
                if (getServer().raiseBeforeEvent(EventType.BeforeConnect, ProtocolType.Tcp, serverArgs))
                {
                    // The state bundles the request, the event args and the callback, so the
                    // asynchronous connect outcome can raise the after-event and reply later.
                    TURNTcpConnectState state = new TURNTcpConnectState();
                    state.setRequest((STUNConnectRequest)message);
                    state.setResponse(null);
                    state.setServerArgs(serverArgs);
                    state.setCallback(callback);

                    Holder<byte[]> messageIntegrityRef = new Holder<byte[]>(null);
                    // Validation failures throw here, before any connect starts, and the catch
                    // below answers synchronously. Otherwise the reply comes later from
                    // onConnectSuccess or onConnectFailure.
                    processConnectRequest(state, messageIntegrityRef);
                    messageIntegrity = messageIntegrityRef.getValue();

                    // We process the connect response on an asynchronous callback
                    // instead of the usual return path, so return now.
                    return;
                }
                else
                {
                    response = getServer().createErrorResponse(message, getClientAddress(), serverArgs.getCancelledError());
                }
            }
            else if (message instanceof STUNConnectionBindRequest)
            {
                if (LogDispatcher.isDebugEnabled())
                {
                    LogDispatcher.debug("Processing TCP connection-bind request from {0}.", new String[] {
                        getClientAddress().toString() });
                }

                // A connection-bind is accepted only on a fresh connection. Becoming ClientData
                // stops processBuffer from parsing further bytes as STUN.
                if (getType() != TURNTcpConnectionType.Unknown)
                {
                    throw new STUNBadRequestException();
                }
                setType(TURNTcpConnectionType.ClientData);

                serverArgs.setConnectionBindInfo(new ConnectionBindInfo(message));
                if (getServer().raiseBeforeEvent(EventType.BeforeConnectionBind, ProtocolType.Tcp, serverArgs))
                {
                    Holder<byte[]> messageIntegrityRef = new Holder<byte[]>(null);
                    response = processConnectionBindRequest((STUNConnectionBindRequest)message, messageIntegrityRef);
                    messageIntegrity = messageIntegrityRef.getValue();

                    serverArgs.setConnectionBindInfo(new ConnectionBindInfo(message, response));
                    getServer().raiseAfterEvent(EventType.AfterConnectionBind, ProtocolType.Tcp, serverArgs);

                    if (LogDispatcher.isDebugEnabled())
                    {
                        LogDispatcher.debug("Processed TCP connection-bind request from {0}.", new String[] {
                            getClientAddress().toString() });
                    }
                }
                else
                {
                    response = getServer().createErrorResponse(message, getClientAddress(), serverArgs.getCancelledError());
                }
            }
            
            // Integrity and fingerprint are added only when authentication produced a key. A
            // vetoed request leaves messageIntegrity null, so its error response has neither.
            if (messageIntegrity != null)
            {
                response.setMessageIntegrity(new STUNMessageIntegrityAttribute(messageIntegrity));
                response.setFingerprint(new STUNFingerprintAttribute());
            }
        }
        catch (Exception ex)
        {
            // Indications never get a response, so response stays null when processing one fails.
            if (message.getMessageType() != STUNMessageType.Indication)
            {
                response = getServer().createExceptionResponse(message, getClientAddress(), ex);
            }
        }

        // Every synchronous path ends here, including those with a null response. The connect path
        // returns earlier and answers through processConnectRequestCallback.
        callback.invoke(response);
    }

    /* Process a data buffer. */
    private void processBuffer(byte[] buffer)
    {
        // A ClientData connection forwards raw bytes unparsed. Bytes that arrive before a callback
        // is installed are dropped.
        if (getType() == TURNTcpConnectionType.ClientData)
        {
            if (_clientDataCallback != null)
            {
                _clientDataCallback.invoke(buffer);
            }
        }
        else
        {
            // One read may hold part of a STUN message or several messages, so bytes accumulate
            // across reads.
            _receiveBuffer.write(buffer);

            // Check for a complete message.
            ValueHolder bytesRead = new ValueHolder(0);
            // bytesRead reports how many bytes the parsed message used. Example: a read delivering
            // a whole 100-byte message plus 20 bytes of the next yields a message with count 100.
            // That message's bytes are removed, and the remaining 20 bytes are parsed on the next
            // pass.
            STUNMessage message = STUNMessage.parseBytes(_receiveBuffer.toByteArray(), bytesRead);
            int count = bytesRead.getValue();
            while (message != null)
            {
                // Consumed bytes are removed before processing, so the buffer holds only bytes not
                // yet parsed.
                _receiveBuffer.remove(0, count);

                TURNTcpConnection outer = this;
                process(message, new ConsumerChain<STUNMessage>()
                {
                    public void invoke(STUNMessage state)
                    {
                        try
                        {
                            outer.processBufferCallback(state);
                        }
                        catch (Exception ex) {}
                    }
                });

                // Parsing stops once the message just processed has made this a ClientData
                // connection. Any bytes still buffered stay in _receiveBuffer.
                message = getType() == TURNTcpConnectionType.ClientData ? null : STUNMessage.parseBytes(_receiveBuffer.toByteArray(), bytesRead);
                count = bytesRead.getValue();
            }
        }
    }

    /**
     * A null response, from an indication or an unhandled message type, sends nothing.
     */
    private void processBufferCallback(STUNMessage response) throws Exception
    {
        if (response != null)
        {
            sendResponse(response);
        }
    }

    /* Process a connection bind request. */
    private STUNMessage processConnectionBindRequest(STUNConnectionBindRequest request, Holder<byte[]> messageIntegrity) throws Exception
    {
        // The nonce check and authentication run before any lookup. Authentication fills
        // messageIntegrity with the key that process() uses to sign the response.
        getServer().checkNonce(request, getClientAddress(), RelayOperation.Allocate);
        getServer().authenticate(request, getClientAddress(), RelayOperation.Allocate, messageIntegrity);

        STUNConnectionIdAttribute connectionId = request.getConnectionId();
        if (connectionId == null)
        {
            throw new STUNBadRequestException();
        }

        Holder<TURNTcpConnection> connectionRef = new Holder<TURNTcpConnection>(null);
        // Finds the Control connection that issued this id. An unknown id is a bad request.
        boolean result = getServer().tryGetTcpConnection(connectionId.getConnectionId(), connectionRef);
        TURNTcpConnection connection = connectionRef.getValue();
        if (result == false)
        {
            throw new STUNBadRequestException();
        }

        // Fails when that Control connection has no running bind timer, because no connect
        // succeeded or the 30-second window has already closed.
        if (!connection.updateWithClientDataConnection(this))
        {
            throw new STUNBadRequestException();
        }
        return new STUNConnectionBindResponse(request.getTransactionId(), true /* success */);
    }

    /* Process a connect request. */
    private void processConnectRequest(TURNTcpConnectState state, Holder<byte[]> messageIntegrity) throws STUNAllocationMismatchException, STUNBadRequestException, STUNConnectionAlreadyExistsException, STUNStaleNonceException, STUNUnauthorizedException
    {
        STUNConnectRequest request = state.getRequest();

        getServer().checkNonce(request, getClientAddress(), RelayOperation.Allocate);
        getServer().authenticate(request, getClientAddress(), RelayOperation.Allocate, messageIntegrity);

        // _allocation is set only by a successful TCP allocate on this same connection.
        if (_allocation == null)
        {
            throw new STUNAllocationMismatchException();
        }

        STUNXorPeerAddressAttribute xorPeerAddress = request.getXorPeerAddress();
        if (xorPeerAddress == null)
        {
            throw new STUNBadRequestException();
        }
        TransportAddress peerAddress = new TransportAddress(xorPeerAddress.getIPAddress(), xorPeerAddress.getPort());

        // Only one peer connection per control connection is allowed at a time. The peer address
        // stays set until a connect failure or bind timeout clears it.
        if (getPeerAddress() != null)
        {
            if (LogDispatcher.isWarnEnabled())
            {
                LogDispatcher.warn("Could not process TCP connect request for {0} to {1} - connection already exists to {2}.", new String[] {
                    getClientAddress().toString(),
                    peerAddress.toString(),
                    getPeerAddress().toString() });
            }

            throw new STUNConnectionAlreadyExistsException();
        }
        setPeerAddress(peerAddress);
        // Kept in a field because the response is built later, on the connect callback, and
        // processConnectRequestCallback signs it with this key.
        _connectMessageIntegrity = messageIntegrity.getValue();
        // The id is 4 secure random bytes read little-endian into a long. It is sent to the client
        // in the success response and used to look up this connection on bind.
        setConnectionId(ByteArrays.readIntAsLongLE(Crypto.secureRandom(4), 0));

        // Connect from the allocation on an asynchronous callback.
        TaskRequest connectRequest = new TaskRequest(getPeerAddress().getIPAddress(), getPeerAddress().getPort(), state);
        // Allows 30000 ms, that is 30 seconds, for the outbound connection to the peer.
        connectRequest.setTimeout(30000);

        TURNTcpConnection outer = this;
        connectRequest.setSuccessCallback(new ConsumerChain<CodeResult>()
        {
            public void invoke(CodeResult state)
            {
                try
                {
                    outer.onConnectSuccess(state);
                }
                catch (Exception ex) {}
            }
        });
        connectRequest.setOnFailure(new ConsumerChain<ConnectFailureResult>()
        {
            public void invoke(ConnectFailureResult state)
            {
                try
                {
                    outer.onConnectFailure(state);
                }
                catch (Exception ex) {}
            }
        });
        // Returns without waiting. The outcome arrives at onConnectSuccess or onConnectFailure,
        // which both finish in processConnectRequestCallback.
        _allocation.connect(connectRequest);
    }

    /* The connect request has been processed and the response is ready to be sent. */
    private void processConnectRequestCallback(TURNTcpConnectState state)
    {
        // The after-event is raised with the final response for both success and failure.
        state.getServerArgs().setConnectInfo(new ConnectInfo(state.getRequest(), state.getResponse()));
        getServer().raiseAfterEvent(EventType.AfterConnect, ProtocolType.Tcp, state.getServerArgs());

        if (LogDispatcher.isDebugEnabled())
        {
            LogDispatcher.debug("Processed TCP connect request from {0}.", new String[] {
                getClientAddress().toString() });
        }
        // Signs the response only if authentication yielded a key when the connect request was
        // accepted.
        if (_connectMessageIntegrity != null && state.getResponse() != null)
        {
            state.getResponse().setMessageIntegrity(new STUNMessageIntegrityAttribute(_connectMessageIntegrity));
            state.getResponse().setFingerprint(new STUNFingerprintAttribute());
        }
        // The callback is the one passed to process(), normally processBufferCallback, which sends
        // the response on this socket.
        state.getCallback().invoke(state.getResponse());
    }

    //
    // TCP receiving.
    //

    private ByteWriter _receiveBuffer = new ByteWriter();
    /**
     * Set by onConnectSuccess and cleared by receiveConnectionBindTimeout.
     * updateWithClientDataConnection uses it as the sign that a bind is still welcome.
     */
    private DelayedCallback _receiveConnectionBindTimer = null;
    private byte[] _connectMessageIntegrity = null;
    private ConsumerChain<BytesResult> _receiveSuccessEvent;
    private ConsumerChain<ErrorResult> _receiveFailureEvent;
    private ConsumerChain<CountResult> _receiveCompleteEvent;
    /**
     * Created on the first receive and reused for every later one, so the same three handlers stay
     * attached.
     */
    private RequestResult _tcpReceiveArgs = null;

    private void doReceive()
    {
        // Checking for a closed socket here ends the receive loop after any close.
        if (!getIsClosed())
        {
            receive();
        }
    }

    private void receive()
    {
        try
        {
            // Lazy setup: the callbacks are attached once, on the first call.
            if (_tcpReceiveArgs == null)
            {
                RequestResult tcpArgs = new RequestResult(null);
                tcpArgs.setExceptionCallback(_receiveSuccessEvent);
                tcpArgs.setErrorCallback(_receiveFailureEvent);
                tcpArgs.setSuccessCallback(_receiveCompleteEvent);
                _tcpReceiveArgs = tcpArgs;
            }

            // Receives on whichever socket the constructor was given.
            if (getSocket() != null)
            {
                getSocket().receiveAsync(_tcpReceiveArgs);
            }
            else
            {
                getVirtualSocket().receiveAsync(_tcpReceiveArgs);
            }
        }
        catch (Exception ex)
        {
            // Any exception while starting a receive closes the socket, and the closed check in
            // doReceive then ends the loop.
            if (LogDispatcher.isDebugEnabled())
            {
                LogDispatcher.debug(Strings.format("Could not receive on server TCP socket. {0}", ex.getMessage()));
            }
    
            if (getSocket() != null)
            {
                getSocket().close();
            }
            else
            {
                getVirtualSocket().close();
            }
        }
    }

    /**
     * Each completed receive starts the next one. This chaining is what keeps the connection
     * reading.
     */
    private void receiveComplete(CountResult result)
    {
        if (!getIsClosed())
        {
            doReceive();
        }
    }

    /**
     * Runs when 30 seconds pass with no connection-bind. Clearing the peer address allows a new
     * connect request, and nulling the timer makes any late bind fail in
     * updateWithClientDataConnection.
     */
    private void receiveConnectionBindTimeout(Object state)
    {
        if (LogDispatcher.isWarnEnabled())
        {
            LogDispatcher.warn("Peer data connection from {0} to {1} has timed out and is being removed.", new String[] {
                getClientAddress().toString(),
                getPeerAddress().toString() });
        }
        setPeerAddress(null);
        setConnectionId(-1);
        _receiveConnectionBindTimer = null;
    }

    private void receiveFailure(ErrorResult result)
    {
        // A failed read on the stream (the peer hung up, or the connection broke) fails again at
        // once, so the connection is closed, which ends the receive loop.
        if (getSocket() != null)
        {
            getSocket().close();
        }
    }

    /**
     * Processing errors are dropped here so they never reach the socket's callback machinery.
     */
    private void receiveSuccess(BytesResult result)
    {
        try
        {
            processBuffer(result.getBytes());
        }
        catch (Exception ex) { }
    }

    /* Internal method to relay a buffer to a peer. */
    private void relayBufferToPeer(byte[] buffer) throws Exception
    {
        // Receives each buffer from the bound ClientData connection and rejects calls on any
        // connection that is not Control.
        if (getType() != TURNTcpConnectionType.Control)
        {
            throw new Exception("Only control connections can relay data to a peer connection.");
        }
    }

    //
    // TCP sending.
    //

    /* Internal method to send a STUN response. */
    private void sendResponse(STUNMessage response) throws Exception
    {
        // Sends on whichever socket the constructor was given, the same choice as receive().
        if (getSocket() != null)
        {
            getSocket().send(response.getBytes());
        }
        else
        {
            getVirtualSocket().send(response.getBytes());
        }
    }
}
