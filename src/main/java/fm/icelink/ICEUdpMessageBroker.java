package fm.icelink;

import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.BiConsumerDataSend;
import app.chat.Base64Codec;
import app.chat.BooleanHolder;
import app.chat.ConsumerChain;
import app.chat.DataReceiveHandler;
import app.chat.DelayedCallback;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.ReceiveCompleteArgs;
import app.chat.ReceiveDataArgs;
import app.chat.ReceiveErrorArgs;
import app.chat.ReceiveRequest;
import app.chat.SendErrorArgs;
import app.chat.SendRequest;
import app.chat.SendSuccessArgs;
import app.chat.Strings;
import app.chat.UdpSocket;

class ICEUdpMessageBroker extends ICEMessageBroker
{
    // Fields

    private ConsumerChain<ReceiveErrorArgs> _listenReceiveFailureEvent;
    /**
     * Built once, on the first listen call, and reused for every later receive, so its three
     * callbacks are attached a single time.
     */
    private ReceiveRequest _listenArgs = null;
    /**
     * Guarded by _listeningLock and never cleared in this class, so startListening starts the
     * receive loop at most once.
     */
    private boolean _listening = false;
    private Object _listeningLock = new Object();
    /**
     * Requests awaiting a response, keyed by the Base64 form of the transaction ID and guarded by
     * _transactionsLock; filled by sendRequest, emptied entry by entry in cleanup and wholesale
     * when listening stops on a closed socket.
     */
    private HashMap<String, ICESendRequestArgs> _pendingTransactions = new HashMap<String, ICESendRequestArgs>();
    private ConsumerChain<ICESendRequestArgs> _onSendRequest;
    private ConsumerChain<ICESendResponseArgs> _onSendResponse;
    private BiConsumerDataSend<byte[], TransportAddress, TransportAddress> _onSendData;
    private DataReceiveHandler<byte[], TransportAddress, Boolean, Integer> _onData;
    private DataReceiveHandler<STUNMessage, TransportAddress, Boolean, Integer> _onRequest;
    private StreamProtocol _protocol;
    private ConsumerChain<ReceiveCompleteArgs> _listenReceiveCompleteEvent;
    private VirtualUdpSocket _virtualSocket;
    /**
     * Dynamic-value key under which a request's current retransmission timer is stored; the
     * response, send-error and send-exception paths each raise an outcome only when their stop()
     * call on that timer returns true, so a single request is not finished twice by them.
     */
    private String _timerKey = "fm.icelink.iceUdpMessageBroker.timer";
    /**
     * Base wait passed to DelayedCallback.start, doubled for each attempt in sendRequest.
     */
    private static int _retransmissionTimeout = 100;
    private UdpSocket _socket;
    private Object _transactionsLock = new Object();
    private ConsumerChain<ReceiveDataArgs> _listenReceiveSuccessEvent;

    // Constructors

    public ICEUdpMessageBroker(UdpSocket udpSocket, VirtualUdpSocket socket, StreamProtocol protocol) throws Exception
    {
        // At least one socket is required; a null protocol is accepted as it is.
        if (udpSocket == null && socket == null)
        {
            throw new Exception("socket cannot be null.");
        }

        setProtocol(protocol);
        setSocket(udpSocket);
        setVirtualSocket(socket);

        final ICEUdpMessageBroker broker = this;

        // Each wrapper swallows any exception from its handler, so nothing thrown while handling a
        // receive escapes into the socket code that invokes the chain.
        _listenReceiveSuccessEvent = new ConsumerChain<ReceiveDataArgs>() {
            @Override
            public void invoke(ReceiveDataArgs args)
            {
                try
                {
                    broker.listenReceiveSuccess(args);
                }
                catch (Exception ex)
                {
                }
            }
        };

        _listenReceiveFailureEvent = new ConsumerChain<ReceiveErrorArgs>() {
            @Override
            public void invoke(ReceiveErrorArgs args)
            {
                try
                {
                    broker.listenReceiveFailure(args);
                }
                catch (Exception ex)
                {
                }
            }
        };

        _listenReceiveCompleteEvent = new ConsumerChain<ReceiveCompleteArgs>() {
            @Override
            public void invoke(ReceiveCompleteArgs args)
            {
                try
                {
                    broker.listenReceiveComplete(args);
                }
                catch (Exception ex)
                {
                }
            }
        };
    }

    // Methods

    private void cleanup(STUNMessage message)
    {
        // Responses are matched by this same Base64 encoding, so the key used here must be built
        // the same way as in sendRequest and listenReceiveSuccess.
        String transactionIdAsString = Base64Codec.encode(message.getTransactionId());
        synchronized (_transactionsLock)
        {
            // The containsKey guard makes a second cleanup for the same transaction a no-op.
            if (_pendingTransactions.containsKey(transactionIdAsString))
            {
                HashMapUtil.remove(_pendingTransactions, transactionIdAsString);
            }
        }
    }

    /**
     * listen returns true only after a real-socket receive finished synchronously and was
     * dispatched; an asynchronous receive, any virtual-socket receive, or an exception ends this
     * loop, and the async path resumes it later through listenReceiveComplete.
     */
    private void doListen()
    {
        while (!getIsClosed() && listen()) ;

        // Once the socket is closed no response can arrive, so pending transactions are dropped;
        // their timers are not stopped here.
        if (getIsClosed())
        {
            synchronized (_transactionsLock)
            {
                _pendingTransactions.clear();
            }
        }
    }

    public boolean getIsClosed()
    {
        // Checks whichever socket is present; the constructor guarantees at least one exists.
        return (getSocket() != null && getSocket().isClosed()) || (getVirtualSocket() != null && getVirtualSocket().getIsClosed());
    }

    DataReceiveHandler<byte[], TransportAddress, Boolean, Integer> getOnData()
    {
        return _onData;
    }

    DataReceiveHandler<STUNMessage, TransportAddress, Boolean, Integer> getOnRequest()
    {
        return _onRequest;
    }

    BiConsumerDataSend<byte[], TransportAddress, TransportAddress> getOnSendData()
    {
        return _onSendData;
    }

    ConsumerChain<ICESendRequestArgs> getOnSendRequest()
    {
        return _onSendRequest;
    }

    ConsumerChain<ICESendResponseArgs> getOnSendResponse()
    {
        return _onSendResponse;
    }

    StreamProtocol getProtocol()
    {
        return _protocol;
    }

    public UdpSocket getSocket()
    {
    	return _socket;
    }
    
    public VirtualUdpSocket getVirtualSocket()
    {
    	return _virtualSocket;
    }

    private boolean listen()
    {
        try
        {
            // The request carries no state of its own (null tag), so reusing it for each receive
            // is what keeps one set of callbacks alive.
            if (_listenArgs == null)
            {
                ReceiveRequest receiveArgs = new ReceiveRequest(null);
                receiveArgs.setOnData(_listenReceiveSuccessEvent);
                receiveArgs.setOnError(_listenReceiveFailureEvent);
                receiveArgs.setOnComplete(_listenReceiveCompleteEvent);
                _listenArgs = receiveArgs;
            }

            if (getSocket() != null)
            {
            	Holder<ReceiveDataArgs> receiveSuccess = new Holder<ReceiveDataArgs>(null);
            	Holder<ReceiveErrorArgs> receiveFailure = new Holder<ReceiveErrorArgs>(null);
            	Holder<ReceiveCompleteArgs> receiveComplete = new Holder<ReceiveCompleteArgs>(null);
            	// The holders are filled only when the receive completes synchronously; otherwise
            	// the outcome arrives later through the callbacks on _listenArgs.
            	final boolean completedSync = getSocket().receive(_listenArgs, receiveSuccess, receiveFailure, receiveComplete);
            	ReceiveDataArgs receiveSuccessValue = receiveSuccess.getValue();
            	ReceiveErrorArgs receiveFailureValue = receiveFailure.getValue();
            	ReceiveCompleteArgs receiveCompleteValue = receiveComplete.getValue();
            	
	            // A pending asynchronous receive must stop this synchronous loop, or doListen
	            // would issue overlapping receives.
	            if (!completedSync)
	            {
	                return false;
	            }
	
	            if (receiveSuccessValue != null)
	            {
	                _listenReceiveSuccessEvent.invoke(receiveSuccessValue);
	            }
	            else
	            {
	                // Either data or an error is dispatched; listenReceiveFailure ignores its
	                // argument, so a null error value does no harm, and returning true keeps the
	                // loop going after an error.
	                _listenReceiveFailureEvent.invoke(receiveFailureValue);
	            }
	
	            return true;
            }
            else
            {
                // The virtual socket only receives asynchronously; returning false ends the loop,
                // and listening goes on only when _listenReceiveCompleteEvent fires and re-enters
                // doListen.
                getVirtualSocket().receiveAsync(_listenArgs);
                return false;
            }
        }
        catch (Exception ex)
        {
            // Any receive exception closes the active socket, which makes getIsClosed true so
            // doListen clears the pending transactions and later sends fail fast.
            if (LogDispatcher.isEnabled())
            {
                LogDispatcher.info(Strings.format("Could not receive on socket. {0}", ex.getMessage()));
            }

            if (getSocket() != null)
            {
                getSocket().close();
            }
            else
            {
                getVirtualSocket().close();
            }

            return false;
        }
    }

    /**
     * Continues the receive loop after an asynchronous receive finishes; this is the only way
     * listening resumes on the virtual socket.
     */
    private void listenReceiveComplete(ReceiveCompleteArgs args)
    {
        doListen();
    }

    /**
     * Receive errors are not reported; on the synchronous path listen still returns true, so the
     * loop carries on.
     */
    private void listenReceiveFailure(ReceiveErrorArgs args)
    {

    }

    private void listenReceiveSuccess(ReceiveDataArgs args)
    {
        byte[] buffer = args.getData();
        TransportAddress remoteAddress = new TransportAddress(args.getAddress(), args.getPort());

        Holder<byte[]> bufferHolder = new Holder<byte[]>(buffer);
        Holder<TransportAddress> remoteAddressHolder = new Holder<TransportAddress>(remoteAddress);
        BooleanHolder indicationHolder = new BooleanHolder(false);
        // postProcess may swap in the relayed payload, the peer address and the indication flag,
        // so the locals are reloaded from the holders below.
        STUNMessage message = postProcess(buffer, remoteAddress, bufferHolder, remoteAddressHolder, indicationHolder);
        buffer = bufferHolder.getValue();
        remoteAddress = remoteAddressHolder.getValue();
        boolean sourceWasIndication = indicationHolder.getValue();

        // A null message means the bytes were not taken as STUN, so they go to the data handler
        // with the length reported by the socket.
        if (message == null)
        {
            getOnData().invoke(buffer, remoteAddress, sourceWasIndication, args.getLength());
        }
        else
        {
            String transactionIdAsString = Base64Codec.encode(message.getTransactionId());
            ICESendRequestArgs sendArgs;
            // The lookup runs under the same lock as sendRequest's insert and cleanup's removal;
            // getInto's false result means no entry, so sendArgs is forced to null.
            synchronized (_transactionsLock)
            {
            	Holder<ICESendRequestArgs> holder = new Holder<ICESendRequestArgs>(null);
            	boolean result = HashMapUtil.getInto(_pendingTransactions, transactionIdAsString, holder);
            	sendArgs = holder.getValue();
            	if (!result)
            	{
            		sendArgs = null;
            	}
            }

            // A packet with no pending request is passed on only when it is a binding request; any
            // other unmatched STUN message is dropped.
            if (sendArgs == null)
            {
                //no request associated with this packet... if it is a binding request, let listeners know
                // about it before discarding it.
                if (message instanceof STUNBindingRequest)
                {
                    getOnRequest().invoke(message, remoteAddress, sourceWasIndication, args.getLength());
                }
            }
            else
            {
                //check timer.

            	DelayedCallback timer = (DelayedCallback)sendArgs.getDynamicValue(_timerKey);
                // Taking the timer out first means a later send error for the same request finds
                // no timer and does nothing.
                sendArgs.unsetDynamicValue(_timerKey);

                // A null timer means another path already took it, so a late or duplicate response
                // is ignored.
                if (timer != null)
                {
                    // Success is raised only when this path stopped the timer, so the response
                    // does not also race a retransmission or a timeout; the raw received length is
                    // passed as the discarded-packet count.
                    if (timer.stop())
                    {
                        //timer existed, so it wasn't processed by the timer method as yet.
                        raiseSendRequestSuccess(sendArgs, message, remoteAddress, args.getLength());
                        raiseSendRequestComplete(sendArgs);
                    }
                }
            }
        }
    }

    /**
     * Returns the parsed message and writes the effective buffer, source address and indication
     * flag into the holders. For a Data indication it returns the parse of the inner data
     * attribute, with the peer from the XOR-PEER-ADDRESS attribute as the source. If any step
     * throws, the tail restores the original buffer and address, clears the flag and returns
     * whatever was parsed before the failure, which is null when the outer parse failed.
     */
    private STUNMessage postProcess(byte[] buffer, TransportAddress remoteAddress, Holder<byte[]> bufferHolder, Holder<TransportAddress> remoteAddressHolder, BooleanHolder sourceWasIndicationHolder)
    {
        STUNMessage message = null;
        try
        {
            message = STUNMessage.parseBytes(buffer);
            if (message instanceof STUNDataIndication)
            {
                STUNMessage dataMessage = message;
                STUNDataAttribute dataAttribute = dataMessage.getData();
                STUNXorPeerAddressAttribute peerAddressAttribute = dataMessage.getXorPeerAddress();
                bufferHolder.setValue(dataAttribute.getData());
                remoteAddressHolder.setValue(new TransportAddress(peerAddressAttribute.getIPAddress(), peerAddressAttribute.getPort()));
                sourceWasIndicationHolder.setValue(true);
                return STUNMessage.parseBytes(bufferHolder.getValue());
            }
        }
        catch (Exception ex)
        {
        }

        bufferHolder.setValue(buffer);
        remoteAddressHolder.setValue(remoteAddress);
        sourceWasIndicationHolder.setValue(false);
        return message;
    }

    /**
     * With a relay, the payload is wrapped in a Send indication addressed to the real peer and the
     * destination becomes the relay; without one, the holders keep the inputs unchanged.
     */
    private void preProcess(byte[] buffer, TransportAddress remoteAddress, TransportAddress turnRelay, Holder<byte[]> bufferHolder, Holder<TransportAddress> remoteAddressHolder) throws Exception
    {
        if (turnRelay != null)
        {
            final STUNSendIndication sendIndication = new STUNSendIndication();
            // The XOR peer address is built with the indication's own transaction ID, which the
            // XOR encoding uses.
            sendIndication.setXorPeerAddress(new STUNXorPeerAddressAttribute(remoteAddress.getIPAddress(), remoteAddress.getPort(), sendIndication.getTransactionId()));
            sendIndication.setData(new STUNDataAttribute(buffer));
            bufferHolder.setValue(sendIndication.getBytes());
            remoteAddressHolder.setValue(turnRelay);
        }
        else
        {
            bufferHolder.setValue(buffer);
            remoteAddressHolder.setValue(remoteAddress);
        }
    }

    /**
     * Returns false only when a before-send handler sets cancel; with no handler the send always
     * proceeds. It runs again on every retransmission with the updated attempt number.
     */
    private boolean raiseSendRequestBeforeSend(final ICESendRequestArgs sendRequestArgs)
    {
        if (sendRequestArgs.getOnBeforeSend() != null)
        {
            ICESendRequestBeforeSendArgs beforeSendArgs = new ICESendRequestBeforeSendArgs();
            beforeSendArgs.setMessageBroker(this);
            beforeSendArgs.setRequest(sendRequestArgs.getRequest());
            beforeSendArgs.setAddress(sendRequestArgs.getAddress());
            beforeSendArgs.setAttempt(sendRequestArgs.getAttempt());
            beforeSendArgs.setTurnRelay(sendRequestArgs.getTurnRelay());
            beforeSendArgs.setDynamicProperties(sendRequestArgs.getDynamicProperties());
            beforeSendArgs.setCancel(false);
            sendRequestArgs.getOnBeforeSend().invoke(beforeSendArgs);

            return !beforeSendArgs.getCancel();
        }

        return true;
    }

    /**
     * Called after every success or failure of a request, so handlers can rely on complete
     * arriving last.
     */
    private void raiseSendRequestComplete(final ICESendRequestArgs sendRequestArgs)
    {
        if (sendRequestArgs.getOnComplete() != null)
        {
            ICESendRequestCompleteArgs completeArgs = new ICESendRequestCompleteArgs();
            completeArgs.setMessageBroker(this);
            completeArgs.setRequest(sendRequestArgs.getRequest());
            completeArgs.setAddress(sendRequestArgs.getAddress());
            completeArgs.setAttempt(sendRequestArgs.getAttempt());
            completeArgs.setMaxAttempts(sendRequestArgs.getMaxAttempts());
            completeArgs.setTurnRelay(sendRequestArgs.getTurnRelay());
            completeArgs.setDynamicProperties(sendRequestArgs.getDynamicProperties());
            sendRequestArgs.getOnComplete().invoke(completeArgs);
        }
    }

    private void raiseSendRequestFailure(final ICESendRequestArgs sendRequestArgs, Exception exception, boolean cancelled)
    {
        // Removing the pending entry before the handler runs means no later packet with this
        // transaction ID can match the request.
        cleanup(sendRequestArgs.getRequest());

        if (sendRequestArgs.getOnFailure() != null)
        {
            ICESendRequestFailureArgs failureArgs = new ICESendRequestFailureArgs();
            failureArgs.setMessageBroker(this);
            failureArgs.setRequest(sendRequestArgs.getRequest());
            failureArgs.setAddress(sendRequestArgs.getAddress());
            failureArgs.setAttempt(sendRequestArgs.getAttempt());
            failureArgs.setMaxAttempts(sendRequestArgs.getMaxAttempts());
            failureArgs.setTurnRelay(sendRequestArgs.getTurnRelay());
            failureArgs.setDynamicProperties(sendRequestArgs.getDynamicProperties());
            failureArgs.setException(exception);
            // Every failure raised in this class passes false for the stopped flag.
            failureArgs.setStopped(cancelled);
            sendRequestArgs.getOnFailure().invoke(failureArgs);
        }
    }

    private void raiseSendRequestSuccess(final ICESendRequestArgs sendRequestArgs, STUNMessage response, TransportAddress remoteAddress, int discardedPackets)
    {    
        // A response that matched the transaction ID is still checked for type, ID bytes and error
        // code; an invalid one turns into a failure, after which the caller still raises complete.
        Exception invalidResponseException = this.validateResponse(sendRequestArgs, response, remoteAddress);
        if (invalidResponseException == null)
        {
            cleanup(sendRequestArgs.getRequest());
           
            if (sendRequestArgs.getOnSuccess() != null)
            {
            	ICESendRequestSuccessArgs successArgs = new ICESendRequestSuccessArgs();
                successArgs.setMessageBroker(this);
                successArgs.setRequest(sendRequestArgs.getRequest());
                successArgs.setAddress(sendRequestArgs.getAddress());
                successArgs.setAttempt(sendRequestArgs.getAttempt());
                successArgs.setMaxAttempts(sendRequestArgs.getMaxAttempts());
                successArgs.setTurnRelay(sendRequestArgs.getTurnRelay());
                successArgs.setDynamicProperties(sendRequestArgs.getDynamicProperties());
                successArgs.setResponse(response);
                successArgs.setRemoteAddress(remoteAddress);
                successArgs.setDiscardedPacketCount(discardedPackets);
                sendRequestArgs.getOnSuccess().invoke(successArgs);
            }
        }
        else
        {
            raiseSendRequestFailure(sendRequestArgs, invalidResponseException, false);
        }
    }

    /**
     * Unlike the request args, the response args built here carry no message broker.
     */
    private void raiseSendResponseComplete(final ICESendResponseArgs sendResponseArgs)
    {
        if (sendResponseArgs.getOnComplete() != null)
        {
        	ICESendResponseCompleteArgs completeArgs = new ICESendResponseCompleteArgs();
            completeArgs.setResponse(sendResponseArgs.getResponse());
            completeArgs.setAddress(sendResponseArgs.getAddress());
            completeArgs.setTurnRelay(sendResponseArgs.getTurnRelay());
            completeArgs.setDynamicProperties(sendResponseArgs.getDynamicProperties());
            sendResponseArgs.getOnComplete().invoke(completeArgs);
        }
    }

    private void raiseSendResponseFailure(final ICESendResponseArgs sendResponseArgs, Exception exception)
    {
        if (sendResponseArgs.getOnFailure() != null)
        {
        	ICESendResponseFailureArgs failureArgs = new ICESendResponseFailureArgs();
            failureArgs.setResponse(sendResponseArgs.getResponse());
            failureArgs.setAddress(sendResponseArgs.getAddress());
            failureArgs.setTurnRelay(sendResponseArgs.getTurnRelay());
            failureArgs.setDynamicProperties(sendResponseArgs.getDynamicProperties());
            failureArgs.setException(exception);
            sendResponseArgs.getOnFailure().invoke(failureArgs);
        }
    }

    private void raiseSendResponseSuccess(final ICESendResponseArgs sendResponseArgs)
    {
        if (sendResponseArgs.getOnSuccess() != null)
        {
        	ICESendResponseSuccessArgs successArgs = new ICESendResponseSuccessArgs();
            successArgs.setResponse(sendResponseArgs.getResponse());
            successArgs.setAddress(sendResponseArgs.getAddress());
            successArgs.setTurnRelay(sendResponseArgs.getTurnRelay());
            successArgs.setDynamicProperties(sendResponseArgs.getDynamicProperties());
            sendResponseArgs.getOnSuccess().invoke(successArgs);
        }
    }

    /**
     * Null inputs throw, but a closed socket or a failed send returns -1 instead; the returned
     * count is for the buffer actually sent, which is the Send indication when a relay is given.
     */
    public int sendData(byte[] buffer, TransportAddress remoteAddress, TransportAddress turnRelay) throws Exception
    {
        if (buffer == null)
        {
            throw new Exception("buffer cannot be null.");
        }

        if (remoteAddress == null)
        {
            throw new Exception("address cannot be null.");
        }

        if (getIsClosed())
        {
            return -1;
        }

        try
        {
            Holder<byte[]> bufferHolder = new Holder<byte[]>(buffer);
            Holder<TransportAddress> remoteAddressHolder = new Holder<TransportAddress>(remoteAddress);
            preProcess(buffer, remoteAddress, turnRelay, bufferHolder, remoteAddressHolder);
            buffer = bufferHolder.getValue();
            remoteAddress = remoteAddressHolder.getValue();

            int sent = 0;
            if (getSocket() != null)
            {
                sent = getSocket().sendTo(buffer, remoteAddress.getIPAddress(), remoteAddress.getPort());
            }
            else
            {
                sent = getVirtualSocket().send(buffer, remoteAddress.getIPAddress(), remoteAddress.getPort());
            }

            // The handler receives the buffer as sent and the destination after relaying, plus the
            // relay itself.
            getOnSendData().invoke(buffer, remoteAddress, turnRelay);

            return sent;
        }
        catch (Exception ex)
        {
            if (LogDispatcher.isEnabled())
            {
                LogDispatcher.info("Could not send on socket.", ex);
            }

            // A send exception closes the active socket, so every later sendData returns -1 at the
            // closed check.
            if (getSocket() != null)
            {
                getSocket().close();
            }
            else
            {
                getVirtualSocket().close();
            }

            return -1;
        }
    }

    /**
     * Each call is one attempt: it arms a timer, registers the transaction and sends; the timer's
     * callback calls this method again for the next attempt.
     */
    public void sendRequest(ICESendRequestArgs sendRequestArgs) throws Exception
    {
        if (sendRequestArgs == null)
        {
            throw new Exception("sendRequestArgs cannot be null.");
        }

        if (raiseSendRequestBeforeSend(sendRequestArgs))
        {
            // Caps the backoff exponent at 16. With the base wait of 100, attempt 0 waits 100,
            // attempt 3 waits 800, and attempt 20 waits the same as attempt 16, 100 * 65536 =
            // 6553600, which still fits in an int.
            final int attempts = MathUtil.min(sendRequestArgs.getAttempt(), 16);
            final ICEUdpMessageBroker broker = this;
            
            DelayedCallback delayedCall = new DelayedCallback(new ConsumerChain<Object>() {
                @Override
                public void invoke(Object args)
                {
                    try
                    {
                        broker.sendRequestTimeoutCallback(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }, sendRequestArgs);
            
            final int delayedCallWait = _retransmissionTimeout * (int)MathUtil.pow(2.0, attempts);
            // The timer is armed and stored before sending, so even a synchronous send error or an
            // immediate response finds it under _timerKey; on a retransmission the new timer
            // replaces the previous one.
            delayedCall.start(delayedCallWait);
            sendRequestArgs.setDynamicValue(_timerKey, delayedCall);

            try
            {
                // Throwing inside the try routes a closed socket through the same failure and
                // complete callbacks as any other send error.
                if (getIsClosed())
                {
                    throw new Exception("Socket closed.");
                }

                String transactionIdAsString = Base64Codec.encode(sendRequestArgs.getRequest().getTransactionId());
                synchronized (_transactionsLock)
                {
                    // Registered before the bytes leave, so a response arriving at once can be
                    // matched; a retransmission puts the same key again, overwriting the entry.
                    HashMapUtil.asMap(_pendingTransactions).put(transactionIdAsString, sendRequestArgs);
                }

                byte[] buffer = sendRequestArgs.getRequest().getBytes();
                TransportAddress remoteAddress = sendRequestArgs.getAddress();
                
                Holder<byte[]> bufferHolder = new Holder<byte[]>(buffer);
                Holder<TransportAddress> remoteAddressHolder = new Holder<TransportAddress>(remoteAddress);
                preProcess(buffer, remoteAddress, sendRequestArgs.getTurnRelay(), bufferHolder, remoteAddressHolder);
                buffer = bufferHolder.getValue();
                remoteAddress = remoteAddressHolder.getValue();

                if (getSocket() != null)
                {
                    // The request args travel as the tag, which sendRequestSuccess and
                    // sendRequestFailure cast back.
                    SendRequest r = new SendRequest(buffer, remoteAddress.getIPAddress(), remoteAddress.getPort(), sendRequestArgs);
                    
                    r.setOnSuccess(new ConsumerChain<SendSuccessArgs>() {
                        @Override
                    	public void invoke(SendSuccessArgs args)
                        {
                            try
                            {
                                broker.sendRequestSuccess(args);
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    });
                    
                    r.setOnError(new ConsumerChain<SendErrorArgs>() {
                        @Override
                        public void invoke(SendErrorArgs args)
                        {
                            try
                            {
                                broker.sendRequestFailure(args);
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    });
                    getSocket().send(r);
                }
                else
                {
                	SendRequest r = new SendRequest(buffer, remoteAddress.getIPAddress(), remoteAddress.getPort(), sendRequestArgs);
                	r.setOnSuccess(new ConsumerChain<SendSuccessArgs>() {
		 	            @Override
		 	            public void invoke(SendSuccessArgs args)
		 	            {
		 	                try
		 	                {
		 	                    broker.sendRequestSuccess(args);
		 	                }
		 	                catch (Exception ex)
		 	                {
		 	                }
		 	            }
		 	        });
                	r.setOnError(new ConsumerChain<SendErrorArgs>() {
            	        @Override
            	        public void invoke(SendErrorArgs args)
            	        {
            	            try
            	            {
            	                broker.sendRequestFailure(args);
            	            }
            	            catch (Exception ex)
            	            {
            	            }
            	        }
            	    });
                    getVirtualSocket().sendAsync(r);
                }
            }
            catch (Exception ex)
            {
                // Reports the failure only when this path stopped the timer, so the failure is not
                // raised again when the timer has already fired.
                if (delayedCall.stop())
                {
                    raiseSendRequestFailure(sendRequestArgs, new Exception(Strings.format("Could not send request. {0}", ex.getMessage()), ex), false);
                    raiseSendRequestComplete(sendRequestArgs);
                }
            }
        }
    }    

    /**
     * A send error ends the request only if the timer is still present and this path stops it;
     * otherwise a response has already taken the timer.
     */
    private void sendRequestFailure(SendErrorArgs args)
    {
    	ICESendRequestArgs sendRequestArgs = (ICESendRequestArgs)(ICESendRequestArgs)args.getTag();
    	DelayedCallback timer = (DelayedCallback)sendRequestArgs.getDynamicValue(_timerKey);
        sendRequestArgs.unsetDynamicValue(_timerKey);

        if (timer != null)
        {
            if (timer.stop())
            {
                Exception exception = args.getError();
                // On a closed socket the reported cause is replaced with "Socket closed." so
                // callers see the underlying state rather than the socket's own error.
                if (getIsClosed())
                {
                    exception = new Exception("Socket closed.");
                }

                raiseSendRequestFailure(sendRequestArgs, new Exception(Strings.format("Could not send request. {0}", exception.getMessage()), exception), false);
                raiseSendRequestComplete(sendRequestArgs);
            }
        }
    }

    /**
     * A successful send only notifies the send-request handler; the request stays pending until a
     * response arrives or the timer fires.
     */
    private void sendRequestSuccess(SendSuccessArgs args)
    {
    	ICESendRequestArgs sendRequestArgs = (ICESendRequestArgs)args.getTag();
    	getOnSendRequest().invoke(sendRequestArgs);
    }

    /**
     * Runs when no response arrived in time. With maxAttempts 3 and attempt 3 the request fails
     * with attempt set to 4; with attempt 2 it is resent as attempt 3. A maxAttempts of zero or
     * less never fails, so retransmission continues until a response, a send error or a closed
     * socket ends it.
     */
    private void sendRequestTimeoutCallback(Object tag) throws Exception
    {
    	ICESendRequestArgs sendRequestArgs = (ICESendRequestArgs)(ICESendRequestArgs)tag;

        int attempt = sendRequestArgs.getAttempt() + 1;

        if (sendRequestArgs.getMaxAttempts() > 0 && sendRequestArgs.getAttempt() >= sendRequestArgs.getMaxAttempts())
        {
            sendRequestArgs.setAttempt(attempt);
            raiseSendRequestFailure(sendRequestArgs, new Exception("Request timed out."), false);
            raiseSendRequestComplete(sendRequestArgs);
        }
        else
        {
            sendRequestArgs.setAttempt(attempt);
            sendRequest(sendRequestArgs);
        }
    }

    /**
     * Responses have no timer and no pending entry; a synchronous error raises failure then
     * complete at once, and an asynchronous result goes through sendResponseSuccess or
     * sendResponseFailure.
     */
    public void sendResponse(ICESendResponseArgs sendResponseArgs) throws Exception
    {
        if (sendResponseArgs == null)
        {
            throw new Exception("sendResponseArgs cannot be null.");
        }

        try
        {
            if (getIsClosed())
            {
                throw new Exception("Socket closed.");
            }

            byte[] buffer = sendResponseArgs.getResponse().getBytes();
            TransportAddress remoteAddress = sendResponseArgs.getAddress();
            
            Holder<byte[]> bufferHolder = new Holder<byte[]>(buffer);
            Holder<TransportAddress> remoteAddressHolder = new Holder<TransportAddress>(remoteAddress);
            // With a relay, the response is wrapped in a Send indication and sent to the relay, as
            // in sendData.
            preProcess(buffer, remoteAddress, sendResponseArgs.getTurnRelay(), bufferHolder, remoteAddressHolder);
            buffer = bufferHolder.getValue();
            remoteAddress = remoteAddressHolder.getValue();
            
            final ICEUdpMessageBroker broker = this;

            if (getSocket() != null)
            {
                SendRequest r = new SendRequest(buffer, remoteAddress.getIPAddress(), remoteAddress.getPort(), sendResponseArgs);
                r.setOnSuccess(new ConsumerChain<SendSuccessArgs>() {
		 	            @Override
		 	            public void invoke(SendSuccessArgs args)
		 	            {
		 	                try
		 	                {
		 	                    broker.sendResponseSuccess(args);
		 	                }
		 	                catch (Exception ex)
		 	                {
		 	                }
		 	            }
		 	        });
                r.setOnError(new ConsumerChain<SendErrorArgs>() {
            	        @Override
            	        public void invoke(SendErrorArgs args)
            	        {
            	            try
            	            {
            	                broker.sendResponseFailure(args);
            	            }
            	            catch (Exception ex)
            	            {
            	            }
            	        }
            	    });
                getSocket().send(r);
            }
            else
            {
                SendRequest r = new SendRequest(buffer, remoteAddress.getIPAddress(), remoteAddress.getPort(), sendResponseArgs);
                r.setOnSuccess(new ConsumerChain<SendSuccessArgs>() {
		 	            @Override
		 	            public void invoke(SendSuccessArgs args)
		 	            {
		 	                try
		 	                {
		 	                    broker.sendResponseSuccess(args);
		 	                }
		 	                catch (Exception ex)
		 	                {
		 	                }
		 	            }
		 	        });
                r.setOnError(new ConsumerChain<SendErrorArgs>() {
            	        @Override
            	        public void invoke(SendErrorArgs args)
            	        {
            	            try
            	            {
            	                broker.sendResponseFailure(args);
            	            }
            	            catch (Exception ex)
            	            {
            	            }
            	        }
            	    });
                getVirtualSocket().sendAsync(r);
            }
        }
        catch (Exception ex)
        {
            raiseSendResponseFailure(sendResponseArgs, new Exception(Strings.format("Could not send response. {0}", ex.getMessage()), ex));
            raiseSendResponseComplete(sendResponseArgs);
        }
    }

    /**
     * As with requests, a closed socket replaces the reported cause with "Socket closed."
     */
    private void sendResponseFailure(SendErrorArgs args)
    {
        ICESendResponseArgs sendResponseArgs = (ICESendResponseArgs)(ICESendResponseArgs)args.getTag();
        Exception exception = args.getError();
        
        if (getIsClosed())
        {
            exception = new Exception("Socket closed.");
        }

        raiseSendResponseFailure(sendResponseArgs, new Exception(Strings.format("Could not end sending response. {0}", exception.getMessage()), exception));
        raiseSendResponseComplete(sendResponseArgs);
    }

    /**
     * Order for a sent response: the broker-level handler first, then the per-response success,
     * then complete.
     */
    private void sendResponseSuccess(SendSuccessArgs args)
    {
        ICESendResponseArgs sendResponseArgs = (ICESendResponseArgs)(ICESendResponseArgs)args.getTag();
        getOnSendResponse().invoke(sendResponseArgs);
        this.raiseSendResponseSuccess(sendResponseArgs);
        this.raiseSendResponseComplete(sendResponseArgs);
    }

    void setOnData(DataReceiveHandler<byte[], TransportAddress, Boolean, Integer> onData)
    {
        _onData = onData;
    }

    void setOnRequest(DataReceiveHandler<STUNMessage, TransportAddress, Boolean, Integer> onRequest)
    {
        _onRequest = onRequest;
    }

    void setOnSendData(BiConsumerDataSend<byte[], TransportAddress, TransportAddress> onSendData)
    {
        _onSendData = onSendData;
    }

    void setOnSendRequest(ConsumerChain<ICESendRequestArgs> onSendRequest)
    {
        _onSendRequest = onSendRequest;
    }

    void setOnSendResponse(ConsumerChain<ICESendResponseArgs> onSendResponse)
    {
        _onSendResponse = onSendResponse;
    }

    private void setProtocol(StreamProtocol protocol)
    {
        _protocol = protocol;
    }

    private void setSocket(UdpSocket socket)
    {
    	_socket = socket;
    }
    
    private void setVirtualSocket(VirtualUdpSocket socket)
    {
    	_virtualSocket = socket;
    }

    /**
     * Check-and-set under the lock lets only the first caller start the loop; doListen runs
     * outside the lock on the calling thread.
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

        doListen();
    }

    /**
     * Returns null when the response is acceptable; otherwise returns, rather than throws, the
     * exception to report, checking in order: binding response type, transaction ID bytes, then
     * error code.
     */
    private Exception validateResponse(ICESendRequestArgs sendRequestArgs, STUNMessage response, TransportAddress remoteAddress)
    {
        if (sendRequestArgs.getRequest() instanceof STUNBindingRequest && !(response instanceof STUNBindingResponse))
        {
            return new STUNInvalidResponseTypeException("Response type is invalid.");
        }

        // Compares over the length of the request's ID, so the response's ID must be at least that
        // long.
        for (int i = 0; i < ArrayHelper.length(sendRequestArgs.getRequest().getTransactionId()); i++)
        {
            if (sendRequestArgs.getRequest().getTransactionId()[i] != response.getTransactionId()[i])
            {
                return new STUNInvalidTransactionIdException("Response transaction ID does not match request transaction ID.");
            }
        }

        // A null-safe equality test for an error-response type.
        if ((response.getMessageType() == null) ? (response.getMessageType() == STUNMessageType.ErrorResponse) : response.getMessageType().equals(STUNMessageType.ErrorResponse))
        {
            STUNErrorCodeAttribute errorAttribute = response.getErrorCode();
            if (errorAttribute == null)
            {
                return new STUNInvalidErrorCodeException("Error response received, but no error code was supplied.");
            }
            else
            {
                // Known codes map to specific STUN exceptions; a code createException cannot map
                // yields null and falls to the unknown-code exception, which puts the numeric code
                // in its message.
                STUNException e = STUNException.createException(errorAttribute.getCode(), response);
                if (e != null)
                {
                    return e;
                }
                else
                {
                    return new STUNUnknownErrorCodeException(Strings.format("Server responded with an unknown error code ({0}).", IntegerStrings.integerToString(errorAttribute.getCode())), errorAttribute.getCode());
                }
            }
        }

        return null;
    }
}
