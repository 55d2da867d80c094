/*
 * Carries STUN/ICE traffic over a single stream connection and ties outgoing requests to their
 * incoming responses. startListening begins a receive loop: listen posts one asynchronous read,
 * and its completion calls doListen again until the connection reports closed. Each received chunk
 * goes through postProcess, which unwraps a TURN Data indication. The result is then matched
 * against _pendingTransactions by Base64 transaction ID: matches complete a request, unmatched
 * binding requests go to onRequest, and anything that is not STUN goes to onData. Outgoing data,
 * requests and responses pass through preProcess, which wraps them in a Send indication when a
 * TURN relay is given.
 */
package fm.icelink;

import java.util.HashMap;

import app.chat.BiConsumerDataSend;
import app.chat.ArrayHelper;
import app.chat.BooleanHolder;
import app.chat.Base64Codec;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.ErrorResult;
import app.chat.BytesResult;
import app.chat.TcpSendArgs;
import app.chat.TcpSendFailureArgs;
import app.chat.TcpSendSuccessArgs;
import app.chat.TcpSocket;
import app.chat.ConsumerChain;
import app.chat.Strings;
import app.chat.RequestResult;
import app.chat.CountResult;

/**
 * Carries ICE traffic over one stream connection, either a TcpSocket or a VirtualTcpSocket.
 * When both are given, the TcpSocket is always the one used for sending, receiving and closing.
 * Outgoing packets may be wrapped for a TURN relay, and incoming Data indications are unwrapped.
 */
class ICETcpMessageBroker extends ICEMessageBroker
{
    /**
     * Forgets a finished transaction so that a later message with the same ID is no longer treated
     * as its response. A key that is already absent leaves the map unchanged. The key is built the
     * same way as in sendRequest, so for a 12-byte ID it is the same 16-character Base64 string.
     */
    private void cleanup(STUNMessage request)
    {
        String transIdStr = Base64Codec.encode(request.getTransactionId());
        synchronized (_transactionsLock)
        {
            if (_pendingTransactions.containsKey(transIdStr))
            {
                HashMapUtil.remove(_pendingTransactions, transIdStr);
            }
        }
    }

    /**
     * Re-arms the receive loop only while the connection is open. This check is what stops the
     * chain listen, receive, complete, doListen once a socket closes.
     */
    private void doListen()
    {
        if (!this.getIsClosed())
        {
            this.listen();
        }
    }

    /**
     * Reports closed when whichever socket is present says so. An absent socket counts as not
     * closed, so with only one socket given, only that one decides.
     */
    public boolean getIsClosed()
    {
        return (this.getSocket() != null && this.getSocket().isClosed())
          || (this.getVirtualSocket() != null && this.getVirtualSocket().getIsClosed());
    }

    /**
     * Handler for received payloads that did not parse as STUN. It gets the bytes, the sender and
     * whether they arrived inside a Data indication. It is invoked without a null check, so it
     * must be set before listening starts.
     */
    private BiConsumerDataSend<byte[], TransportAddress, Boolean> _onData;
    BiConsumerDataSend<byte[], TransportAddress, Boolean> getOnData()
    {
        return _onData;
    }

    /**
     * Handler for incoming binding requests that match no pending transaction, with the sender and
     * the Data-indication flag.
     */
    private BiConsumerDataSend<STUNMessage, TransportAddress, Boolean> _onRequest;
    BiConsumerDataSend<STUNMessage, TransportAddress, Boolean> getOnRequest()
    {
        return _onRequest;
    }

    /**
     * Notified after each synchronous sendData with the bytes and address actually used, which are
     * wrapped when a relay is given, plus the relay itself.
     */
    private BiConsumerDataSend<byte[], TransportAddress, TransportAddress> _onSendData;
    BiConsumerDataSend<byte[], TransportAddress, TransportAddress> getOnSendData()
    {
        return _onSendData;
    }

    /**
     * Notified when an asynchronous request write succeeds. The request's success or failure is
     * raised later, from the receive path.
     */
    private ConsumerChain<ICESendRequestArgs> _onSendRequest;
    ConsumerChain<ICESendRequestArgs> getOnSendRequest()
    {
        return _onSendRequest;
    }

    /**
     * Notified when an asynchronous response write succeeds, before the response's own success and
     * complete callbacks.
     */
    private ConsumerChain<ICESendResponseArgs> _onSendResponse;
    ConsumerChain<ICESendResponseArgs> getOnSendResponse()
    {
        return _onSendResponse;
    }

    private StreamProtocol _protocol;
    StreamProtocol getProtocol()
    {
        return _protocol;
    }

    private TcpSocket _socket;
    public TcpSocket getSocket()
    {
        return _socket;
    }

    private VirtualTcpSocket _virtualSocket;
    public VirtualTcpSocket getVirtualSocket()
    {
        return _virtualSocket;
    }

    /**
     * The shared state is created before the null check, so even a rejected call leaves it
     * initialised. Either socket may be null, but not both.
     */
    public ICETcpMessageBroker(TcpSocket socket, VirtualTcpSocket virtualSocket, StreamProtocol protocol) throws Exception
    {
        _pendingTransactions = new HashMap<String, ICESendRequestArgs>();
        _transactionsLock = new Object();
        _listening = false;
        _listeningLock = new Object();
        _listenArgs = null;

        if (socket == null && virtualSocket == null)
        {
            throw new Exception("socket cannot be null.");
        }

        this.setProtocol(protocol);
        this.setSocket(socket);
        this.setVirtualSocket(virtualSocket);

        final ICETcpMessageBroker broker = this;
        // The three receive callbacks are built once and reused by every listen call. Each
        // swallows exceptions so that a throwing handler does not propagate into the socket's
        // callback.
        _listenReceiveSuccessEvent = new ConsumerChain<BytesResult>() { public void invoke(BytesResult result) {
            try { broker.listenReceiveSuccess(result); }
            catch(Exception ex) { }
        }};

        _listenReceiveFailureEvent = new ConsumerChain<ErrorResult>() { public void invoke(ErrorResult error) {
            try { broker.listenReceiveFailure(error); }
            catch(Exception ex) { }
        }};

        _listenReceiveCompleteEvent = new ConsumerChain<CountResult>() { public void invoke(CountResult count) {
            try { broker.listenReceiveComplete(count); }
            catch(Exception ex) { }
        }};
    }

    /**
     * Posts one asynchronous read on the active socket. If posting fails, the socket is closed,
     * which also makes doListen stop re-arming.
     */
    private void listen()
    {
        try
        {
            // The receive args are created lazily on the first listen and then reused for every
            // later read.
            if (_listenArgs == null)
            {
                RequestResult listenArgs = new RequestResult(null);
                listenArgs.setExceptionCallback(_listenReceiveSuccessEvent);
                listenArgs.setErrorCallback(_listenReceiveFailureEvent);
                listenArgs.setSuccessCallback(_listenReceiveCompleteEvent);
                _listenArgs = listenArgs;
            }

            if (this.getSocket() != null)
            {
                this.getSocket().receiveAsync(_listenArgs);
            }
            else
            {
                this.getVirtualSocket().receiveAsync(_listenArgs);
            }
        }
        catch (Exception ex)
        {
            if (LogDispatcher.isEnabled())
            {
                LogDispatcher.info(Strings.format("Could not receive on socket. {0}", ex.getMessage()));
            }

            if (this.getSocket() != null)
            {
                this.getSocket().close();
            }
            else
            {
                this.getVirtualSocket().close();
            }
        }
    }

    private RequestResult _listenArgs;
    private ConsumerChain<BytesResult> _listenReceiveSuccessEvent;
    /**
     * Handles one received chunk. The sender defaults to the active socket's remote endpoint, and
     * postProcess may replace both the bytes and the sender when the chunk was a Data indication.
     */
    private void listenReceiveSuccess(BytesResult result)
    {
        byte[] rawBytes = result.getBytes();
        TransportAddress address = new TransportAddress(
            (this.getSocket() != null ? this.getSocket().getRemoteIPAddress() : this.getVirtualSocket().getRemoteIPAddress()),
            (this.getSocket() != null ? this.getSocket().getRemotePort() : this.getVirtualSocket().getRemotePort())
        );

        Holder<byte[]> rawBytesHolder = new Holder<byte[]>(rawBytes);
        Holder<TransportAddress> addressHolder = new Holder<TransportAddress>(address);
        BooleanHolder isDataIndication = new BooleanHolder(false);
        STUNMessage message = this.postProcess(
            rawBytes, address,
            rawBytesHolder, addressHolder, isDataIndication
        );

        rawBytes = rawBytesHolder.getValue();
        address = addressHolder.getValue();
        boolean wasDataIndication = isDataIndication.getValue();

        // When no STUN message comes back, the raw or unwrapped bytes go to onData.
        if (message == null)
        {
            this.getOnData().invoke(rawBytes, address, wasDataIndication);
        }
        else
        {
            String transIdStr = Base64Codec.encode(message.getTransactionId());

            ICESendRequestArgs pendingTransaction;
            // The lock covers only the map lookup, and the entry is not removed here. Removal
            // happens in cleanup, called from the success or failure path.
            synchronized (_transactionsLock)
            {
                Holder<ICESendRequestArgs> pendingTransactionHolder = new Holder<ICESendRequestArgs>(null);
                if (HashMapUtil.getInto(_pendingTransactions, transIdStr, pendingTransactionHolder))
                {
                    pendingTransaction = pendingTransactionHolder.getValue();
                }
                else
                {
                    pendingTransaction = null;
                }
            }

            // A STUN message with no pending transaction is only passed on if it is a binding
            // request; any other unmatched message is dropped.
            if (pendingTransaction == null)
            {
                if (message instanceof STUNBindingRequest)
                {
                    this.getOnRequest().invoke(message, address, wasDataIndication);
                }
            }
            else
            {
                // A matched message is validated inside raiseSendRequestSuccess, which raises
                // either success or failure; complete follows in both cases.
                this.raiseSendRequestSuccess(pendingTransaction, message, address);
                this.raiseSendRequestComplete(pendingTransaction);
            }
        }
    }
    private void listenReceiveFailure(ErrorResult result)
    {
        // A failed read on the stream (the peer hung up, or the connection broke) fails again at
        // once, so the connection is closed, which ends the receive loop.
        if (this.getSocket() != null)
        {
            this.getSocket().close();
        }
    }
    /**
     * Each finished read starts the next one, which makes the receive loop.
     */
    private void listenReceiveComplete(CountResult result)
    {
        this.doListen();
    }
    private ConsumerChain<ErrorResult> _listenReceiveFailureEvent;
    private ConsumerChain<CountResult> _listenReceiveCompleteEvent;

    /**
     * Guards _listening, which startListening sets once and nothing shown here resets. Because of
     * that, a second startListening never starts a second loop.
     */
    private Object _listeningLock;
    private boolean _listening;

    /**
     * Requests awaiting a response, keyed by Base64 of the transaction ID and guarded by
     * _transactionsLock. An entry is added in sendRequest and removed by cleanup.
     */
    private HashMap<String, ICESendRequestArgs> _pendingTransactions;
    private Object _transactionsLock;

    /**
     * Parses the bytes as STUN. For a Data indication, the holders receive the inner payload and
     * the XOR peer address, the flag is set, and the parse of that payload is returned. Otherwise
     * the holders keep the input.
     */
    private STUNMessage postProcess(
        byte[] rawBytes, TransportAddress address,
        Holder<byte[]> transformedBytesHolder,
        Holder<TransportAddress> transformedAddressHolder,
        BooleanHolder isDataIndication
    )
    {
        STUNMessage message = null;

        try
        {
            message = STUNMessage.parseBytes(rawBytes);

            // Only a Data indication triggers unwrapping; the data is re-addressed to the peer
            // named inside it, not to the relay connection.
            if (message instanceof STUNDataIndication)
            {
                STUNDataAttribute dataAttr = message.getData();
                STUNXorPeerAddressAttribute xorPeerAddressAttr = message.getXorPeerAddress();

                transformedBytesHolder.setValue(dataAttr.getData());
                transformedAddressHolder.setValue(new TransportAddress(
                    xorPeerAddressAttr.getIPAddress(),
                    xorPeerAddressAttr.getPort()
                ));
                isDataIndication.setValue(true);

                // This return skips the reset below, so the holders keep the unwrapped values.
                return STUNMessage.parseBytes(transformedBytesHolder.getValue());
            }
        }
        catch (Exception ex)
        {
        }

        // Reached after a non-indication parse or after any exception. The holders are restored to
        // the original bytes and address, and the outer parse result is returned, which is null if
        // the first parse threw.
        transformedBytesHolder.setValue(rawBytes);
        transformedAddressHolder.setValue(address);
        isDataIndication.setValue(false);

        return message;
    }

    /**
     * With a relay, the bytes become the DATA attribute of a new Send indication addressed to the
     * real peer, and the holders carry the indication's bytes and the relay address. Without a
     * relay, the input passes through unchanged.
     */
    private void preProcess(
        byte[] rawBytes, TransportAddress address, TransportAddress turnRelay,
        Holder<byte[]> transformedBytesHolder,
        Holder<TransportAddress> transformedAddressHolder
    ) throws Exception
    {
        if (turnRelay != null)
        {
            STUNSendIndication sendIndication = new STUNSendIndication();

            // XOR-PEER-ADDRESS encoding in STUN mixes in the transaction ID for IPv6 addresses, so
            // the indication's own ID is passed.
            STUNXorPeerAddressAttribute xorPeerAddressAttr = new STUNXorPeerAddressAttribute(
                address.getIPAddress(),
                address.getPort(),
                sendIndication.getTransactionId()
            );
            sendIndication.setXorPeerAddress(xorPeerAddressAttr);

            STUNDataAttribute dataAttr = new STUNDataAttribute(rawBytes);
            sendIndication.setData(dataAttr);

            transformedBytesHolder.setValue(sendIndication.getBytes());
            transformedAddressHolder.setValue(turnRelay);
        }
        else
        {
            transformedBytesHolder.setValue(rawBytes);
            transformedAddressHolder.setValue(address);
        }
    }

    /**
     * Returns false when the before-send handler set Cancel. Without a handler the send always
     * proceeds.
     */
    private boolean raiseSendRequestBeforeSend(ICESendRequestArgs op)
    {
        if (op.getOnBeforeSend() != null)
        {
            ICESendRequestBeforeSendArgs beforeSendArgs = new ICESendRequestBeforeSendArgs();
            beforeSendArgs.setMessageBroker(this);
            beforeSendArgs.setRequest(op.getRequest());
            beforeSendArgs.setAddress(op.getAddress());
            beforeSendArgs.setAttempt(op.getAttempt());
            beforeSendArgs.setTurnRelay(op.getTurnRelay());
            beforeSendArgs.setDynamicProperties(op.getDynamicProperties());
            beforeSendArgs.setCancel(false);
            op.getOnBeforeSend().invoke(beforeSendArgs);

            return !beforeSendArgs.getCancel();
        }

        return true;
    }

    private void raiseSendRequestComplete(ICESendRequestArgs op)
    {
        if (op.getOnComplete() != null)
        {
            ICESendRequestCompleteArgs completeArgs = new ICESendRequestCompleteArgs();
            completeArgs.setMessageBroker(this);
            completeArgs.setRequest(op.getRequest());
            completeArgs.setAddress(op.getAddress());
            completeArgs.setAttempt(op.getAttempt());
            completeArgs.setMaxAttempts(op.getMaxAttempts());
            completeArgs.setTurnRelay(op.getTurnRelay());
            completeArgs.setDynamicProperties(op.getDynamicProperties());
            op.getOnComplete().invoke(completeArgs);
        }
    }

    /**
     * Cleanup runs before the callback, so a response arriving afterwards no longer matches. Every
     * shown caller passes stopped as false.
     */
    private void raiseSendRequestFailure(ICESendRequestArgs op, Exception ex, boolean stopped)
    {
        this.cleanup(op.getRequest());

        if (op.getOnFailure() != null)
        {
            ICESendRequestFailureArgs failureArgs = new ICESendRequestFailureArgs();
            failureArgs.setMessageBroker(this);
            failureArgs.setRequest(op.getRequest());
            failureArgs.setAddress(op.getAddress());
            failureArgs.setAttempt(op.getAttempt());
            failureArgs.setMaxAttempts(op.getMaxAttempts());
            failureArgs.setTurnRelay(op.getTurnRelay());
            failureArgs.setDynamicProperties(op.getDynamicProperties());
            failureArgs.setException(ex);
            failureArgs.setStopped(stopped);
            op.getOnFailure().invoke(failureArgs);
        }
    }

    /**
     * Success is raised only if validateResponse finds no problem. Otherwise the validation
     * exception is raised as a failure, and cleanup runs on either path.
     */
    private void raiseSendRequestSuccess(ICESendRequestArgs op, STUNMessage response, TransportAddress remoteAddress)
    {
        Exception ex = this.validateResponse(op, response, remoteAddress);

        if (ex == null)
        {
            this.cleanup(op.getRequest());

            if (op.getOnSuccess() != null)
            {
                ICESendRequestSuccessArgs successArgs = new ICESendRequestSuccessArgs();
                successArgs.setMessageBroker(this);
                successArgs.setRequest(op.getRequest());
                successArgs.setAddress(op.getAddress());
                successArgs.setAttempt(op.getAttempt());
                successArgs.setMaxAttempts(op.getMaxAttempts());
                successArgs.setTurnRelay(op.getTurnRelay());
                successArgs.setDynamicProperties(op.getDynamicProperties());
                successArgs.setResponse(response);
                successArgs.setRemoteAddress(remoteAddress);
                op.getOnSuccess().invoke(successArgs);
            }
        }
        else
        {
            this.raiseSendRequestFailure(op, ex, false);
        }
    }

    /**
     * Responses are never put in _pendingTransactions, so the three response raisers only build
     * args and invoke callbacks.
     */
    private void raiseSendResponseComplete(ICESendResponseArgs op)
    {
        if (op.getOnComplete() != null)
        {
            ICESendResponseCompleteArgs completeArgs = new ICESendResponseCompleteArgs();
            completeArgs.setResponse(op.getResponse());
            completeArgs.setAddress(op.getAddress());
            completeArgs.setTurnRelay(op.getTurnRelay());
            completeArgs.setDynamicProperties(op.getDynamicProperties());
            op.getOnComplete().invoke(completeArgs);
        }
    }

    private void raiseSendResponseFailure(ICESendResponseArgs op, Exception ex)
    {
        if (op.getOnFailure() != null)
        {
            ICESendResponseFailureArgs failureArgs = new ICESendResponseFailureArgs();
            failureArgs.setResponse(op.getResponse());
            failureArgs.setAddress(op.getAddress());
            failureArgs.setTurnRelay(op.getTurnRelay());
            failureArgs.setDynamicProperties(op.getDynamicProperties());
            failureArgs.setException(ex);
            op.getOnFailure().invoke(failureArgs);
        }
    }

    private void raiseSendResponseSuccess(ICESendResponseArgs op)
    {
        if (op.getOnSuccess() != null)
        {
            ICESendResponseSuccessArgs successArgs = new ICESendResponseSuccessArgs();
            successArgs.setResponse(op.getResponse());
            successArgs.setAddress(op.getAddress());
            successArgs.setTurnRelay(op.getTurnRelay());
            successArgs.setDynamicProperties(op.getDynamicProperties());
            op.getOnSuccess().invoke(successArgs);
        }
    }

    /**
     * Sends synchronously and returns the number of bytes written, or -1 when the connection is
     * already closed or the write fails. With a relay, the count is the wrapped Send indication's
     * length, which is larger than the caller's buffer.
     */
    public int sendData(byte[] buffer, TransportAddress address, TransportAddress turnRelay) throws Exception
    {
        if (buffer == null)
        {
            throw new Exception("buffer cannot be null.");
        }
        if (address == null)
        {
            throw new Exception("address cannot be null.");
        }

        // A closed connection returns -1 without invoking onSendData.
        if (this.getIsClosed())
        {
            return -1;
        }

        try
        {
            Holder<byte[]> bufferHolder = new Holder<byte[]>(buffer);
            Holder<TransportAddress> addressHolder = new Holder<TransportAddress>(address);
            this.preProcess(
                buffer, address, turnRelay,
                bufferHolder, addressHolder
            );

            buffer = bufferHolder.getValue();
            address = addressHolder.getValue();

            if (this.getSocket() != null)
            {
                this.getSocket().send(buffer);
            }
            else
            {
                this.getVirtualSocket().send(buffer);
            }

            // onSendData sees the wrapped buffer and the relay address when a relay is used.
            this.getOnSendData().invoke(buffer, address, turnRelay);

            return ArrayHelper.length(buffer);
        }
        catch (Exception ex)
        {
            if (LogDispatcher.isEnabled())
            {
                LogDispatcher.info("Could not send on socket.", ex);
            }

            // Any failure closes the connection, which also ends the receive loop once its next
            // read completes.
            if (this.getSocket() != null)
            {
                this.getSocket().close();
            }
            else
            {
                this.getVirtualSocket().close();
            }

            return -1;
        }
    }

    /**
     * Registers the request as pending and writes it asynchronously. A successful write only
     * raises onSendRequest; success, failure and complete come later, when a matching message
     * arrives or the write fails.
     */
    public void sendRequest(ICESendRequestArgs sendRequestArgs) throws Exception
    {
        if (sendRequestArgs == null)
        {
            throw new Exception("sendRequestArgs cannot be null.");
        }

        // A cancelled request returns without registering anything and raises neither failure nor
        // complete.
        if (!this.raiseSendRequestBeforeSend(sendRequestArgs))
        {
            return;
        }

        try
        {
            if (this.getIsClosed())
            {
                throw new Exception("Socket closed.");
            }

            // The request is registered before the bytes are written, so a response that arrives
            // quickly can still be matched.
            String transIdStr = Base64Codec.encode(sendRequestArgs.getRequest().getTransactionId());
            synchronized (_transactionsLock)
            {
                HashMapUtil.asMap(_pendingTransactions).put(transIdStr, sendRequestArgs);
            }

            byte[] buffer = sendRequestArgs.getRequest().getBytes();
            TransportAddress address = sendRequestArgs.getAddress();

            Holder<byte[]> bufferHolder = new Holder<byte[]>(buffer);
            Holder<TransportAddress> addressHolder = new Holder<TransportAddress>(address);
            this.preProcess(
                buffer, address, sendRequestArgs.getTurnRelay(),
                bufferHolder, addressHolder
            );

            buffer = bufferHolder.getValue();
            address = addressHolder.getValue();

            final ICETcpMessageBroker broker = this;
            if (this.getSocket() != null)
            {
                // The ICESendRequestArgs rides along as the write payload, so the completion
                // handlers can recover it by casting.
                TcpSendArgs tcpSendArgs = new TcpSendArgs(buffer, sendRequestArgs);
                tcpSendArgs.setSuccessCallback(new ConsumerChain<TcpSendSuccessArgs>() { public void invoke(TcpSendSuccessArgs args) {
                    try { broker.sendRequestSuccess(args); }
                    catch(Exception ex) { }
                }});
                tcpSendArgs.setErrorCallback(new ConsumerChain<TcpSendFailureArgs>() { public void invoke(TcpSendFailureArgs args) {
                    try { broker.sendRequestFailure(args); }
                    catch(Exception ex) { }
                }});
                this.getSocket().sendAsync(tcpSendArgs);
            }
            else
            {
                TcpSendArgs tcpSendArgs = new TcpSendArgs(buffer, sendRequestArgs);
                tcpSendArgs.setSuccessCallback(new ConsumerChain<TcpSendSuccessArgs>() { public void invoke(TcpSendSuccessArgs args) {
                    try { broker.sendRequestSuccess(args); }
                    catch(Exception ex) { }
                }});
                tcpSendArgs.setErrorCallback(new ConsumerChain<TcpSendFailureArgs>() { public void invoke(TcpSendFailureArgs args) {
                    try { broker.sendRequestFailure(args); }
                    catch(Exception ex) { }
                }});
                this.getVirtualSocket().sendAsync(tcpSendArgs);
            }
        }
        catch (Exception ex)
        {
            // Covers a closed socket and any synchronous error. Failure cleans up the pending
            // entry, and complete is then raised.
            this.raiseSendRequestFailure(sendRequestArgs, new Exception(Strings.format(
                "Could not send request. {0}",
                ex.getMessage()
            ), ex), false);
            this.raiseSendRequestComplete(sendRequestArgs);
        }
    }
    /**
     * When the connection has closed, the socket's error is replaced by a plain "Socket closed."
     * before it is wrapped into the failure.
     */
    private void sendRequestFailure(TcpSendFailureArgs sendArgs)
    {
        ICESendRequestArgs sendRequestArgs = (ICESendRequestArgs)sendArgs.getPayload();
        Exception ex = sendArgs.getError();
        if (this.getIsClosed())
        {
            ex = new Exception("Socket closed.");
        }
        this.raiseSendRequestFailure(sendRequestArgs, new Exception(Strings.format(
            "Could not send request. {0}",
            ex.getMessage()
        ), ex), false);
        this.raiseSendRequestComplete(sendRequestArgs);
    }
    /**
     * No success callback here: the request stays pending until a matching message arrives.
     */
    private void sendRequestSuccess(TcpSendSuccessArgs sendArgs)
    {
        ICESendRequestArgs sendRequestArgs = (ICESendRequestArgs)sendArgs.getPayload();

        this.getOnSendRequest().invoke(sendRequestArgs);
    }

    /**
     * Same shape as sendRequest, but nothing is registered, because a response expects no reply.
     */
    public void sendResponse(ICESendResponseArgs sendResponseArgs) throws Exception
    {
        if (sendResponseArgs == null)
        {
            throw new Exception("sendResponseArgs cannot be null.");
        }

        try
        {
            if (this.getIsClosed())
            {
                throw new Exception("Socket closed.");
            }

            byte[] buffer = sendResponseArgs.getResponse().getBytes();
            TransportAddress address = sendResponseArgs.getAddress();

            Holder<byte[]> bufferHolder = new Holder<byte[]>(buffer);
            Holder<TransportAddress> addressHolder = new Holder<TransportAddress>(address);
            this.preProcess(
                buffer, address, sendResponseArgs.getTurnRelay(),
                bufferHolder, addressHolder
            );

            buffer = bufferHolder.getValue();
            address = addressHolder.getValue();

            final ICETcpMessageBroker broker = this;
            if (this.getSocket() != null)
            {
                TcpSendArgs tcpSendArgs = new TcpSendArgs(buffer, sendResponseArgs);
                tcpSendArgs.setSuccessCallback(new ConsumerChain<TcpSendSuccessArgs>() { public void invoke(TcpSendSuccessArgs args) {
                    try { broker.sendResponseSuccess(args); }
                    catch(Exception ex) { }
                }});
                tcpSendArgs.setErrorCallback(new ConsumerChain<TcpSendFailureArgs>() { public void invoke(TcpSendFailureArgs args) {
                    try { broker.sendResponseFailure(args); }
                    catch(Exception ex) { }
                }});
                this.getSocket().sendAsync(tcpSendArgs);
            }
            else
            {
                TcpSendArgs tcpSendArgs = new TcpSendArgs(buffer, sendResponseArgs);
                tcpSendArgs.setSuccessCallback(new ConsumerChain<TcpSendSuccessArgs>() { public void invoke(TcpSendSuccessArgs args) {
                    try { broker.sendResponseSuccess(args); }
                    catch(Exception ex) { }
                }});
                tcpSendArgs.setErrorCallback(new ConsumerChain<TcpSendFailureArgs>() { public void invoke(TcpSendFailureArgs args) {
                    try { broker.sendResponseFailure(args); }
                    catch(Exception ex) { }
                }});
                this.getVirtualSocket().sendAsync(tcpSendArgs);
            }
        }
        catch (Exception ex)
        {
            // Only errors raised before or during posting the write land here; write failures
            // arrive through sendResponseFailure.
            this.raiseSendResponseFailure(sendResponseArgs, new Exception(Strings.format(
                "Could not send response. {0}",
                ex.getMessage()
            ), ex));
            this.raiseSendResponseComplete(sendResponseArgs);
        }
    }
    /**
     * Failure is followed by complete, as in the synchronous catch of sendResponse.
     */
    private void sendResponseFailure(TcpSendFailureArgs sendArgs)
    {
        ICESendResponseArgs sendResponseArgs = (ICESendResponseArgs)sendArgs.getPayload();
        Exception ex = sendArgs.getError();
        if (this.getIsClosed())
        {
            ex = new Exception("Socket closed.");
        }
        this.raiseSendResponseFailure(sendResponseArgs, new Exception(Strings.format(
            "Could not end sending response. {0}",
            ex.getMessage()
        ), ex));
        this.raiseSendResponseComplete(sendResponseArgs);
    }
    /**
     * Order: onSendResponse, then the caller's success callback, then its complete callback.
     */
    private void sendResponseSuccess(TcpSendSuccessArgs sendArgs)
    {
        ICESendResponseArgs sendResponseArgs = (ICESendResponseArgs)sendArgs.getPayload();
        this.getOnSendResponse().invoke(sendResponseArgs);
        this.raiseSendResponseSuccess(sendResponseArgs);
        this.raiseSendResponseComplete(sendResponseArgs);
    }

    void setOnData(BiConsumerDataSend<byte[], TransportAddress, Boolean> value)
    {
        _onData = value;
    }

    void setOnRequest(BiConsumerDataSend<STUNMessage, TransportAddress, Boolean> value)
    {
        _onRequest = value;
    }

    void setOnSendData(BiConsumerDataSend<byte[], TransportAddress, TransportAddress> value)
    {
        _onSendData = value;
    }

    void setOnSendRequest(ConsumerChain<ICESendRequestArgs> value)
    {
        _onSendRequest = value;
    }

    void setOnSendResponse(ConsumerChain<ICESendResponseArgs> value)
    {
        _onSendResponse = value;
    }

    private void setProtocol(StreamProtocol value)
    {
        _protocol = value;
    }

    private void setSocket(TcpSocket value)
    {
        _socket = value;
    }

    private void setVirtualSocket(VirtualTcpSocket value)
    {
        _virtualSocket = value;
    }

    /**
     * The flag is claimed under the lock, but doListen runs outside it, so a concurrent second
     * caller returns at once without waiting for the first read to be posted.
     */
    public void startListening()
    {
        synchronized (_listeningLock)
        {
            if (_listening)
            {
                return;
            }
            else
            {
                _listening = true;
            }
        }

        this.doListen();
    }

    /**
     * Returns null for an acceptable response, otherwise the exception to raise as a failure.
     * Checks run in order: a binding request needs a binding response, the transaction IDs must
     * match, and an error response must carry a known error code.
     */
    private Exception validateResponse(ICESendRequestArgs op, STUNMessage response, TransportAddress remoteAddress)
    {
        if (op.getRequest() instanceof STUNBindingRequest && !(response instanceof STUNBindingResponse))
        {
            return new STUNInvalidResponseTypeException("Response type is invalid.");
        }

        // Compares byte by byte over the request's ID length; the first differing byte returns the
        // mismatch exception.
        for (int i = 0; i < ArrayHelper.length(op.getRequest().getTransactionId()); i++)
        {
            if (op.getRequest().getTransactionId()[i] != response.getTransactionId()[i])
            {
                return new STUNInvalidTransactionIdException("Response transaction ID does not match request transaction ID.");
            }
        }

        STUNMessageType messageType = response.getMessageType();
        if (messageType == null ? messageType == STUNMessageType.ErrorResponse : messageType.equals(STUNMessageType.ErrorResponse))
        {
            STUNErrorCodeAttribute errorCodeAttr = response.getErrorCode();
            if (errorCodeAttr == null)
            {
                return new STUNInvalidErrorCodeException("Error response received, but no error code was supplied.");
            }
            else
            {
                // The factory maps the code to a specific exception. If it returns null for a code
                // such as 499, the result is STUNUnknownErrorCodeException, whose message ends in
                // "(499)".
                STUNException stunException = STUNException.createException(errorCodeAttr.getCode(), response);
                if (stunException != null)
                {
                    return stunException;
                }
                else
                {
                    return new STUNUnknownErrorCodeException(
                        Strings.format("Server responded with an unknown error code ({0}).", IntegerStrings.integerToString(errorCodeAttr.getCode())),
                        errorCodeAttr.getCode()
                    );
                }
            }
        }

        return null;
    }

}
