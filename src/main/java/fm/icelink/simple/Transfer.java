/*
 * Wraps a TcpSocket to connect to a server, send Message objects and read them back, reporting
 * each outcome through the success, failure and complete handlers on caller-supplied args objects.
 * Each operation builds a socket request, registers callbacks that forward into private handlers,
 * and stores the caller's args on the request under a shared key so those handlers can find them
 * again. Sends and receives each use a flag plus a lock-guarded queue, so later calls wait in call
 * order until sendNext or receiveNext starts them. Incoming bytes pile up in a buffer and are cut
 * into whole messages, so a message split across reads is held until it is complete.
 */
package fm.icelink.simple;

import app.chat.ConsumerChain;
import app.chat.ByteWriter;
import app.chat.BytesResult;
import app.chat.CodeResult;
import app.chat.ConnectFailureResult;
import app.chat.CountResult;
import app.chat.DynamicObject;
import app.chat.ErrorResult;
import app.chat.ValueHolder;
import app.chat.ListHelper;
import app.chat.RequestResult;
import app.chat.StatusResult;
import app.chat.TaskRequest;
import app.chat.TcpSendArgs;
import app.chat.TcpSendCompleteArgs;
import app.chat.TcpSendFailureArgs;
import app.chat.TcpSendSuccessArgs;
import app.chat.TcpSocket;

public class Transfer extends DynamicObject
{
	/**
	 * Key under which the caller's args object is stored on every socket request and read back in
	 * each callback, so concurrent operations on one Transfer keep their own handlers; set and get
	 * must use this same key.
	 */
	private static String _argsKey = "fm.icelink.simpletransfer.args";

    /**
     * Receive requests waiting behind the one in flight; guarded by _receiveQueueLock together
     * with _receiving, which stays true while a receive is being worked through.
     */
    private java.util.ArrayList<TransferReceiveArgs> _receiveQueue;
    private Object _receiveQueueLock;
    private boolean _receiving;
	/**
	 * Bytes read but not yet parsed into a whole Message; kept across reads so the tail of one
	 * read joins the start of the next.
	 */
	private ByteWriter _receivedBytes;

    private String _serverIPAddress;
    
    private int _serverPort;
    
    /**
     * Send requests waiting behind the current send; guarded by _sendQueueLock together with
     * _sending.
     */
    private java.util.ArrayList<TransferSendArgs> _sendQueue;
    private Object _sendQueueLock;
    private boolean _sending;
    
    private TcpSocket _socket;

    public void close()
    {
    	close(new TransferCloseArgs());
    }
    
    /**
     * Socket close errors are swallowed so the complete handler is raised in every case; args must
     * not be null because its handler is read without a check.
     */
    public void close(TransferCloseArgs args)
    {
    	try
    	{
            getSocket().close();
        }
    	catch (Exception ex)
    	{
        }
        
    	raiseCloseComplete(args);
    }
    
    public void connect(TransferConnectArgs args)
    {
    	// Captured for the anonymous callbacks, where this would refer to the callback object
    	// instead.
    	final Transfer transfer = this;
    	
        try
        {
        	// Create task request.
            TaskRequest request = new TaskRequest(this.getServerIPAddress(), this.getServerPort(), null);

            // Register handlers.
            request.setSuccessCallback(new ConsumerChain<CodeResult>()
            {
            	@Override
            	public void invoke(CodeResult codeResult)
            	{
            		// Exceptions thrown by the caller's handlers are caught here so they do not
            		// propagate back into the socket's callback.
            		try
            		{
	            		transfer.connectSuccess(codeResult);
            		}
            		catch (Exception ex)
            		{
            		}
            	}
            });
            
            request.setOnFailure(new ConsumerChain<ConnectFailureResult>()
            {
                @Override
                public void invoke(ConnectFailureResult errorResult)
                {
                	try
                	{
                		transfer.connectFailure(errorResult);
                	}
                	catch (Exception ex)
                	{
                	}
                }
            });
            
            request.setOnComplete(new ConsumerChain<StatusResult>()
            {
                @Override
                public void invoke(StatusResult statusResult)
                {
                    try
                    {
                    	transfer.connectComplete(statusResult);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });
            
            // Pass args along.
            request.setDynamicValue(_argsKey, args);

            // Submit the request.
            getSocket().connect(request);
        }
        catch (Exception ex)
        {
        	// If building or submitting the request throws, no socket callback will fire, so
        	// failure and then complete are raised directly, in that order.
        	raiseConnectFailure(args, ex);
            raiseConnectComplete(args);
        }
    }
    
    /**
     * These three socket callbacks recover the original args from the result under _argsKey and
     * forward to the matching raise method.
     */
    private void connectComplete(StatusResult statusResult)
    {
    	this.raiseConnectComplete((TransferConnectArgs)statusResult.getDynamicValue(_argsKey));
    }
    
    private void connectFailure(ConnectFailureResult errorResult)
    {
    	this.raiseConnectFailure((TransferConnectArgs)errorResult.getDynamicValue(_argsKey), errorResult.getException());
    }
    
    private void connectSuccess(CodeResult codeResult)
    {
    	this.raiseConnectSuccess((TransferConnectArgs)codeResult.getDynamicValue(_argsKey));
    }
    
    public String getServerIPAddress()
    {
        return _serverIPAddress;
    }
    
    public int getServerPort()
    {
        return _serverPort;
    }
    
    /**
     * Returns the socket given to the constructor; connect, send, receive and close all go through
     * it.
     */
    public TcpSocket getSocket()
    {
        return _socket;
    }
    
    /**
     * Each raise method does nothing when its handler is null; otherwise it builds fresh event
     * args carrying this transfer and the caller's dynamic properties, plus the group name,
     * message or exception that event type holds.
     */
    private void raiseCloseComplete(TransferCloseArgs args)
    {
        ConsumerChain<TransferCloseCompleteArgs> onComplete = args.getOnComplete();
        if (onComplete != null)
        {
            TransferCloseCompleteArgs eventArgs = new TransferCloseCompleteArgs();
            eventArgs.setMessageTransfer(this);
            eventArgs.setDynamicProperties(args.getDynamicProperties());
            onComplete.invoke(eventArgs);
        }
    }
    
    private void raiseConnectComplete(TransferConnectArgs args)
    {
        ConsumerChain<TransferConnectCompleteArgs> onComplete = args.getOnComplete();
        if (onComplete != null)
        {
            TransferConnectCompleteArgs eventArgs = new TransferConnectCompleteArgs();
            eventArgs.setMessageTransfer(this);
            eventArgs.setGroupName(args.getGroupName());
            eventArgs.setDynamicProperties(args.getDynamicProperties());
            onComplete.invoke(eventArgs);
        }
    }
    
    private void raiseConnectFailure(TransferConnectArgs args, java.lang.Exception exception)
    {
        ConsumerChain<TransferConnectFailureArgs> onFailure = args.getOnFailure();
        if (onFailure != null)
        {
            TransferConnectFailureArgs eventArgs = new TransferConnectFailureArgs();
            eventArgs.setMessageTransfer(this);
            eventArgs.setGroupName(args.getGroupName());
            eventArgs.setDynamicProperties(args.getDynamicProperties());
            eventArgs.setException(exception);
            onFailure.invoke(eventArgs);
        }
    }
    
    private void raiseConnectSuccess(TransferConnectArgs args)
    {
        ConsumerChain<TransferConnectSuccessArgs> onSuccess = args.getOnSuccess();
        if (onSuccess != null)
        {
            TransferConnectSuccessArgs eventArgs = new TransferConnectSuccessArgs();
            eventArgs.setMessageTransfer(this);
            eventArgs.setGroupName(args.getGroupName());
            eventArgs.setDynamicProperties(args.getDynamicProperties());
            onSuccess.invoke(eventArgs);
        }
    }
    
    private void raiseReceiveComplete(TransferReceiveArgs args)
    {
        ConsumerChain<TransferReceiveCompleteArgs> onComplete = args.getOnComplete();
        if (onComplete != null)
        {
            TransferReceiveCompleteArgs eventArgs = new TransferReceiveCompleteArgs();
            eventArgs.setMessageTransfer(this);
            eventArgs.setDynamicProperties(args.getDynamicProperties());
            onComplete.invoke(eventArgs);
        }
    }
    
    /**
     * timedOut is passed through as given; the synchronous failure path in receiveInternal passes
     * false.
     */
    private void raiseReceiveFailure(TransferReceiveArgs args, java.lang.Exception exception, boolean timedOut)
    {
        ConsumerChain<TransferReceiveFailureArgs> onFailure = args.getOnFailure();
        if (onFailure != null)
        {
            TransferReceiveFailureArgs eventArgs = new TransferReceiveFailureArgs();
            eventArgs.setMessageTransfer(this);
            eventArgs.setDynamicProperties(args.getDynamicProperties());
            eventArgs.setException(exception);
            eventArgs.setTimedOut(timedOut);
            onFailure.invoke(eventArgs);
        }
    }
    
    /**
     * Called once per parsed message by receiveSuccess, so one receive request can reach this
     * handler several times.
     */
    private void raiseReceiveSuccess(TransferReceiveArgs args, Message message)
    {
        ConsumerChain<TransferReceiveSuccessArgs> onSuccess = args.getOnSuccess();
        if (onSuccess != null)
        {
            TransferReceiveSuccessArgs eventArgs = new TransferReceiveSuccessArgs();
            eventArgs.setMessageTransfer(this);
            eventArgs.setDynamicProperties(args.getDynamicProperties());
            eventArgs.setMessage(message);
            onSuccess.invoke(eventArgs);
        }
    }

    private void raiseSendComplete(TransferSendArgs args)
    {
        ConsumerChain<TransferSendCompleteArgs> onComplete = args.getOnComplete();
        if (onComplete != null)
        {
            TransferSendCompleteArgs eventArgs = new TransferSendCompleteArgs();
            eventArgs.setMessageTransfer(this);
            eventArgs.setMessage(args.getMessage());
            eventArgs.setDynamicProperties(args.getDynamicProperties());
            onComplete.invoke(eventArgs);
        }
    }

    private void raiseSendFailure(TransferSendArgs args, java.lang.Exception exception, boolean timedOut)
    {
        ConsumerChain<TransferSendFailureArgs> onFailure = args.getOnFailure();
        if (onFailure != null)
        {
            TransferSendFailureArgs eventArgs = new TransferSendFailureArgs();
            eventArgs.setMessageTransfer(this);
            eventArgs.setMessage(args.getMessage());
            eventArgs.setDynamicProperties(args.getDynamicProperties());
            eventArgs.setException(exception);
            eventArgs.setTimedOut(timedOut);
            onFailure.invoke(eventArgs);
        }
    }

    private void raiseSendSuccess(TransferSendArgs args)
    {
        ConsumerChain<TransferSendSuccessArgs> onSuccess = args.getOnSuccess();
        if (onSuccess != null)
        {
            TransferSendSuccessArgs eventArgs = new TransferSendSuccessArgs();
            eventArgs.setMessageTransfer(this);
            eventArgs.setMessage(args.getMessage());
            eventArgs.setDynamicProperties(args.getDynamicProperties());
            onSuccess.invoke(eventArgs);
        }
    }
    
    /**
     * Starts a socket receive only when none is running; otherwise the args are queued and
     * receiveNext starts them later. The flag is tested and set under the lock so two callers
     * cannot both start a receive.
     */
    public void receive(TransferReceiveArgs args)
    {
    	synchronized (_receiveQueueLock)
    	{
	        if (_receiving)
	        {
	        	_receiveQueue.add(args);
	            return;
	        }
            _receiving = true;
    	}
        
    	// Called after the lock is released, so the socket call and any callback it runs at once
    	// do not hold the lock.
    	receiveInternal(args);
    }
    
    /**
     * The count callback ends the current read and starts the next queued receive, or clears
     * _receiving when the queue is empty.
     */
    private void receiveComplete(CountResult countResult)
    {
    	receiveNext();
    }
    
    private void receiveFailure(ErrorResult errorResult)
    {
    	// The args recovered here decide where the retry or the failure events go.
    	final TransferReceiveArgs args = (TransferReceiveArgs)errorResult.getDynamicValue(_argsKey);
    	
    	// A timed out receive is simply retried.
    	if (errorResult.isCompleted() == true)
    	{
    		// Resubmits the same args through receive, which queues them if _receiving is still
    		// set.
    		receive(args);
    	}
    	else
    	{
			// isCompleted (the timed-out flag) is always false in this branch.
			raiseReceiveFailure(args, errorResult.getError(), errorResult.isCompleted());
            raiseReceiveComplete(args);
    	}
    }
    
    /**
     * Builds one socket receive request whose bytes, error and count callbacks route to
     * receiveSuccess, receiveFailure and receiveComplete.
     */
    private void receiveInternal(TransferReceiveArgs args)
    {
    	final Transfer transfer = this;
    	
        try
        {
        	// Create request.
        	RequestResult request = new RequestResult(null);

            // Register handlers.
            request.setExceptionCallback(new ConsumerChain<BytesResult>()
            {
            	@Override
            	public void invoke(BytesResult bytesResult)
            	{
            		try
            		{
            			transfer.receiveSuccess(bytesResult);
            		}
            		catch (Exception ex)
            		{
            		}
            	}
            });
            
            request.setErrorCallback(new ConsumerChain<ErrorResult>()
            {
                @Override
                public void invoke(ErrorResult errorResult)
                {
                	try
                	{
                		transfer.receiveFailure(errorResult);
                	}
                	catch (Exception ex)
                	{
                	}
                }
            });
            
            request.setSuccessCallback(new ConsumerChain<CountResult>()
            {
                @Override
                public void invoke(CountResult countResult)
                {
                    try
                    {
                    	transfer.receiveComplete(countResult);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });
            
            // Pass args along.
            request.setDynamicValue(_argsKey, args);

            // Submit the request.
            getSocket().receiveAsync(request);
        }
        catch (Exception ex)
        {
			// On a synchronous failure, reports failure then complete and moves on to the next
			// queued receive so the queue does not stay stuck with _receiving true.
			raiseReceiveFailure(args, ex, false);
            raiseReceiveComplete(args);
            receiveNext();
        }
    }

    private void receiveNext()
    {
    	TransferReceiveArgs args = null;
    	
    	synchronized (_receiveQueueLock)
    	{
	        // With an empty queue the flag is cleared inside the lock, so a concurrent receive
	        // either queued before this check or sees false and starts itself.
	        if (ListHelper.size(_receiveQueue) == 0)
	        {
	            _receiving = false;
	            return;
	        }
	        
	        // Takes the oldest request first, keeping requests in the order receive was called.
	        args = ListHelper.asList(_receiveQueue).get(0);
	        ListHelper.removeAt(_receiveQueue, 0);
    	}
        
        receiveInternal(args);
    }

    /**
     * Appends the new bytes, then parses every whole message from the front of the buffer.
     */
    private void receiveSuccess(BytesResult bytesResult)
    {
    	java.util.ArrayList<Message> messages = null;
        int consumed = 0;
        
        TransferReceiveArgs args = (TransferReceiveArgs)bytesResult.getDynamicValue(_argsKey);
        _receivedBytes.write(bytesResult.getBytes());
        
        // Parse as many complete messages as the buffered bytes hold.
        do
        {
            ValueHolder consumedHolder = new ValueHolder(consumed);
            // Parses from the start of the full buffer on each pass; the holder returns how many
            // bytes the parsed message used.
            Message message = Message.tryFromBytes(_receivedBytes.toByteArray(), consumedHolder);
            consumed = consumedHolder.getValue();
            
            if (message == null)
            {
                break;
            }
            else
            {
            	if (messages == null)
            	{
            		messages = new java.util.ArrayList<Message>();
            	}
            	
                messages.add(message);
                // Drops the parsed bytes so the next pass begins at the following message.
                // Example: 30 bytes buffered with a 20-byte first message gives consumed 20 and
                // leaves 10; if those hold no whole message the next parse returns null and they
                // wait for more data.
                _receivedBytes.remove(0, consumed);
                consumed = 0;
            }
        }
        while (true);

        // No whole message yet, so receive again with the same args to read more bytes.
        if (messages == null)
        {
            receive(args);
        }
        else
        {
            // Success and complete are raised as a pair for each parsed message, so one receive
            // call can fire both handlers several times.
            for (Message m : messages)
            {
                raiseReceiveSuccess(args, m);
                raiseReceiveComplete(args);
            }
        }
    }
    
    /**
     * Same pattern as receive: one socket send at a time, with later sends queued in call order.
     */
    public void send(TransferSendArgs args)
    {
    	synchronized (_sendQueueLock)
    	{
	    	if (_sending)
	        {
	            _sendQueue.add(args);
	            return;
	        }
	        
	        _sending = true;
    	}

        sendInternal(args);
    }

    /**
     * Sending moves on only from the complete callback, after the caller's complete handler runs;
     * sendSuccess and sendFailure raise their events without touching the queue.
     */
    private void sendComplete(TcpSendCompleteArgs args)
    {
    	final TransferSendArgs transferSendArgs = (TransferSendArgs)args.getDynamicValue(_argsKey);
    	raiseSendComplete(transferSendArgs);
        sendNext();
    }

    private void sendFailure(TcpSendFailureArgs args)
    {
    	final TransferSendArgs transferSendArgs = (TransferSendArgs)args.getDynamicValue(_argsKey);
    	// The failure's flag is passed on as the timed-out value.
    	raiseSendFailure(transferSendArgs, args.getError(), args.isFlagged());
    }

    private void sendInternal(TransferSendArgs args)
    {
    	final Transfer transfer = this;
    	
        try
        {   
        	// Create args.
        	TcpSendArgs sendArgs = new TcpSendArgs(args.getMessage().toBytes(), null);
        	
            // Register handlers.
        	sendArgs.setSuccessCallback(new ConsumerChain<TcpSendSuccessArgs>()
            {
                @Override
                public void invoke(TcpSendSuccessArgs successArgs)
                {
                	try
                	{
                		transfer.sendSuccess(successArgs);
                	}
                	catch (Exception ex)
                	{
                	}
                }
            });

        	sendArgs.setErrorCallback(new ConsumerChain<TcpSendFailureArgs>()
            {
                @Override
                public void invoke(TcpSendFailureArgs failureArgs)
                {
                	try
                	{
                		transfer.sendFailure(failureArgs);
                	}
                	catch (Exception ex)
                	{
                	}
                }
            });

        	sendArgs.setCompleteCallback(new ConsumerChain<TcpSendCompleteArgs>()
            {
                @Override
                public void invoke(TcpSendCompleteArgs completeArgs)
                {
                	try
                	{
                		transfer.sendComplete(completeArgs);
                	}
                	catch (Exception ex)
                	{
                	}
                }
            });
        	
            // Pass args along.
        	sendArgs.setDynamicValue(_argsKey, args);

        	// Send message bytes.
            getSocket().sendAsync(sendArgs);
        }
        catch (Exception ex)
        {
            // No socket callback will follow a synchronous failure, so failure and complete are
            // raised here and the queue is advanced.
            raiseSendFailure(args, ex, false);
            raiseSendComplete(args);
            sendNext();
        }
    }

    private void sendNext()
    {
    	TransferSendArgs args = null;
    	
    	synchronized (_sendQueueLock)
    	{
	        // Complete send if no messages are queued.
	        if (ListHelper.size(_sendQueue) == 0)
	        {
	            // Cleared inside the lock for the same reason as in receiveNext.
	            _sending = false;
	            return;
	        }
	        
	        args = ListHelper.asList(_sendQueue).get(0);
	        ListHelper.removeAt(_sendQueue, 0);
    	}

        // Called outside the lock, as in receiveNext.
        sendInternal(args);
    }

    private void sendSuccess(TcpSendSuccessArgs args)
    {
    	final TransferSendArgs transferSendArgs = (TransferSendArgs)args.getDynamicValue(_argsKey);
    	raiseSendSuccess(transferSendArgs);
    }
    
    /**
     * These setters are private and only the constructor calls them, so the socket and server
     * endpoint stay fixed for the object's life.
     */
    private void setServerIPAddress(String value)
    {
    	_serverIPAddress = value;
    }
    
    private void setServerPort(int value)
    {
    	_serverPort = value;
    }
    
    private void setSocket(TcpSocket value)
    {
    	_socket = value;
    }
    
	/**
	 * Queues, locks and the buffer are created before any operation can use them; the socket is
	 * stored, not opened, and connect later uses the address and port.
	 */
	public Transfer(TcpSocket socket, String serverIPAddress, int serverPort)
	{
		_receiveQueue = new java.util.ArrayList<TransferReceiveArgs>();
		_receiveQueueLock = new Object();
		_receiving = false;
		_receivedBytes = new ByteWriter();
		_sendQueue = new java.util.ArrayList<TransferSendArgs>();
		_sendQueueLock = new Object();
		_sending = false;
		
		setSocket(socket);
		setServerIPAddress(serverIPAddress);
		setServerPort(serverPort);
	}
}
