/*
 * Simulates a TCP socket on top of a virtual adapter and its network, with no real I/O. A socket
 * is bound to the adapter's own IP address, connected by recording a remote endpoint, sends
 * packets through the adapter's network and receives by polling the adapter for packets delivered
 * to its local port. Each async method runs its blocking counterpart on a started LoopThread that
 * carries the caller's args as payload, then fires success or failure and finally the completion
 * callback. Receives are serialized by a reservation flag that a timer, close() or the end of a
 * receive clears.
 */
package fm.icelink;

import app.chat.LoopThread;
import app.chat.ConsumerChain;
import app.chat.BytesResult;
import app.chat.CountResult;
import app.chat.DelayedCallback;
import app.chat.DetailedResult;
import app.chat.ErrorResult;
import app.chat.ConnectFailureResult;
import app.chat.FailureResult;
import app.chat.CodeResult;
import app.chat.LoadResult;
import app.chat.LogDispatcher;
import app.chat.RequestResult;
import app.chat.StatusResult;
import app.chat.SuccessResult;
import app.chat.TaskRequest;
import app.chat.TcpSendArgs;
import app.chat.TcpSendCompleteArgs;
import app.chat.TcpSendFailureArgs;
import app.chat.TcpSendSuccessArgs;

public class VirtualTcpSocket {
	
	//region Fields
	
	private VirtualAdapter _virtualAdapter;
	private String _localIPAddress;
	private int _localPort;
	private String _remoteIPAddress;
	private int _remotePort;
	/**
	 * Volatile because close() may run on another thread while receive() polls this flag in its
	 * loop.
	 */
	private volatile boolean __isClosed;
	/**
	 * Replaced on each receive with a positive timeout and stopped in that receive's finally
	 * block; a receive without a timeout leaves it untouched.
	 */
	private DelayedCallback _receiveTimer;
	/**
	 * True while one receive() holds the reservation; clearing it from another thread ends that
	 * receive's polling loop.
	 */
	private volatile boolean _receiveActive = false;
	/**
	 * Guards the check-and-set of the reservation so two threads cannot both claim it.
	 */
	private Object _receiveLock = new Object();
	
	//endregion
	
	//region Constructors
	
	public VirtualTcpSocket(VirtualAdapter virtualAdapter) {
		_virtualAdapter = virtualAdapter;
	}
	
	//endregion
	
	//region Properties
	
	public boolean getIsClosed() {
		return __isClosed;
	}
	
	public String getLocalIPAddress() {
		return _localIPAddress;
	}
	
	public int getLocalPort() {
		return _localPort;
	}
	
	public String getRemoteIPAddress() {
		return _remoteIPAddress;
	}
	
	public int getRemotePort() {
		return _remotePort;
	}
	
	//endregion
	
	//region Methods
	
	public void acceptAsync(final LoadResult args) {
		// Captured so the anonymous callback can reach this socket's private acceptAsyncCallback;
		// anything thrown out of that callback is caught and dropped inside invoke.
		final VirtualTcpSocket socket = this;

        LoopThread asyncTask = new LoopThread(new ConsumerChain<LoopThread>() {
			@Override
			public void invoke(LoopThread t) {
		        try {
					socket.acceptAsyncCallback(t);
		        }
		        catch (Exception ex) {

		        }
		    }
		}, true);
		asyncTask.setPayload(args);
		asyncTask.setAsync(true);
		asyncTask.start();
	}
	
	/**
	 * Reads back the args stored as the task payload, then runs accept and fires the result
	 * callbacks, with the completion callback firing whether or not accept threw.
	 */
	private void acceptAsyncCallback(LoopThread asyncTask) {
		LoadResult args = (LoadResult)asyncTask.getPayload();
		try {
			VirtualTcpSocket acceptSocket = this.accept();
			raiseAcceptSuccess(args, acceptSocket);
		}
		catch (Exception ex) {
			raiseAcceptFailure(args, ex);
		}
		finally {
			raiseAcceptComplete(args);
		}
	}
	
	public VirtualTcpSocket accept() {
		return null;
	}
	
	public void bind(String ipAddress, int port) throws Exception {
		if (ipAddress == null ? _virtualAdapter.getIPAddress() != null : !ipAddress.equals(_virtualAdapter.getIPAddress())) {
			throw new Exception("Cannot bind to IP address. Virtual adapter IP address must match.");
		}
		setLocalIPAddress(ipAddress);
		setLocalPort(port);
	}
	
	public void close() {
		// Only sets the flag; a receive in progress notices it at its next loop check and returns
		// null.
		__isClosed = true;
	}
	
	/**
	 * Records the remote endpoint with no validation or handshake; send() later reads these fields
	 * as the packet destination.
	 */
	public void connect(String ipAddress, int port) {
		setRemoteIPAddress(ipAddress);
		setRemotePort(port);
	}
	
	public void connectAsync(final TaskRequest args) {
		final VirtualTcpSocket socket = this;

        LoopThread asyncTask = new LoopThread(new ConsumerChain<LoopThread>() {
			@Override
			public void invoke(LoopThread t) {
		        try {
					socket.connectAsyncCallback(t);
		        }
		        catch (Exception ex) {

		        }
		    }
		}, true);
		asyncTask.setPayload(args);
		asyncTask.setAsync(true);
		asyncTask.start();
	}
	
	/**
	 * The request's name and port become the remote endpoint; success fires only if connect
	 * returns without throwing, and completion always fires.
	 */
	private void connectAsyncCallback(LoopThread asyncTask) {
		TaskRequest args = (TaskRequest)asyncTask.getPayload();
		try {
			// The request's name is the address; its port is the port (the timeout is separate).
			this.connect(args.getName(), args.getPort());
			raiseConnectSuccess(args);
		}
		catch (Exception ex) {
			raiseConnectFailure(args, ex);
		}
		finally {
			raiseConnectComplete(args);
		}
	}
	
	/**
	 * Like every raise method here, does nothing when the chosen callback is null; otherwise
	 * copies the caller's dynamic properties and payload into a new result and tags it with this
	 * socket.
	 */
	private void raiseAcceptComplete(LoadResult args) {
		if (args.getSuccessCallback() != null) {
			SuccessResult e = new SuccessResult();
			e.setDynamicProperties(args.getDynamicProperties());
			e.setPayload(args.getPayload());
			TcpOutputArgsExtensions.setVirtualSocket(e, this);
	
			args.getSuccessCallback().invoke(e);
		}
	}
	
	private void raiseAcceptFailure(LoadResult args, Exception ex) {
		if (args.getErrorCallback() != null) {
			FailureResult e = new FailureResult();
			e.setDynamicProperties(args.getDynamicProperties());
			e.setPayload(args.getPayload());
			e.setException(ex);
			TcpOutputArgsExtensions.setVirtualSocket(e, this);

			args.getErrorCallback().invoke(e);
		}
	}
	
	/**
	 * Fires the args' exception callback, not its success callback, with a result carrying both
	 * this socket and the accepted socket.
	 */
	private void raiseAcceptSuccess(LoadResult args, VirtualTcpSocket acceptSocket) {
		if (args.getExceptionCallback() != null) {
			DetailedResult e = new DetailedResult();
			e.setDynamicProperties(args.getDynamicProperties());
			e.setPayload(args.getPayload());
			TcpOutputArgsExtensions.setVirtualSocket(e, this);
			TcpAcceptSuccessArgsExtensions.setVirtualAcceptSocket(e, acceptSocket);

			args.getExceptionCallback().invoke(e);
		}
	}
	
	/**
	 * Completion for connect is delivered through the request's error callback, with a status
	 * result carrying the request data.
	 */
	private void raiseConnectComplete(TaskRequest args) {
		if (args.getErrorCallback() != null) {
			StatusResult e = new StatusResult();
			e.setDynamicProperties(args.getDynamicProperties());
			e.setData(args.getData());
			TcpOutputArgsExtensions.setVirtualSocket(e, this);
	
			args.getErrorCallback().invoke(e);
		}
	}
	
	/**
	 * Failure for connect is delivered through the request's exception callback, with the thrown
	 * exception attached.
	 */
	private void raiseConnectFailure(TaskRequest args, Exception ex) {
		if (args.getExceptionCallback() != null) {
			ConnectFailureResult e = new ConnectFailureResult();
			e.setDynamicProperties(args.getDynamicProperties());
			e.setData(args.getData());
			e.setException(ex);
			TcpOutputArgsExtensions.setVirtualSocket(e, this);

			args.getExceptionCallback().invoke(e);
		}
	}
	
	private void raiseConnectSuccess(TaskRequest args) {
		if (args.getSuccessCallback() != null) {
			CodeResult e = new CodeResult();
			e.setDynamicProperties(args.getDynamicProperties());
			e.setData(args.getData());
			TcpOutputArgsExtensions.setVirtualSocket(e, this);

			args.getSuccessCallback().invoke(e);
		}
	}
	
	/**
	 * The count copied into the completion result is the request's retries value.
	 */
	private void raiseReceiveComplete(RequestResult args) {
		if (args.getSuccessCallback() != null) {
			CountResult e = new CountResult();
			e.setDynamicProperties(args.getDynamicProperties());
			e.setPayload(args.getPayload());
			e.setCount(args.getRetries());
			TcpOutputArgsExtensions.setVirtualSocket(e, this);

			args.getSuccessCallback().invoke(e);
		}
	}
	
	/**
	 * The timedOut argument is copied to the result's completed flag; the only shown caller passes
	 * false.
	 */
	private void raiseReceiveFailure(RequestResult args, Exception ex, boolean timedOut) {
		if (args.getErrorCallback() != null) {
			ErrorResult e = new ErrorResult();
			e.setDynamicProperties(args.getDynamicProperties());
			e.setPayload(args.getPayload());
			e.setCode(args.getRetries());
			e.setError(ex);
			e.setCompleted(timedOut);
			TcpOutputArgsExtensions.setVirtualSocket(e, this);

			args.getErrorCallback().invoke(e);
		}
	}
	
	/**
	 * Received bytes are delivered through the request's exception callback, with the retries
	 * value as the code.
	 */
	private void raiseReceiveSuccess(RequestResult args, byte[] data) {
		if (args.getExceptionCallback() != null) {
			BytesResult e = new BytesResult();
			e.setDynamicProperties(args.getDynamicProperties());
			e.setPayload(args.getPayload());
			e.setCode(args.getRetries());
			e.setBytes(data);
			TcpOutputArgsExtensions.setVirtualSocket(e, this);

			args.getExceptionCallback().invoke(e);
		}
	}
	
	private void raiseSendComplete(TcpSendArgs args) {
		if (args.getCompleteCallback() != null) {
			TcpSendCompleteArgs e = new TcpSendCompleteArgs();
			e.setDynamicProperties(args.getDynamicProperties());
			e.setTimeout(args.getTimeout());
			e.setData(args.getData());
			e.setPayload(args.getPayload());
			TcpOutputArgsExtensions.setVirtualSocket(e, this);

			args.getCompleteCallback().invoke(e);
		}
	}
	
	/**
	 * The timedOut argument becomes the failure args' flagged value; sendAsyncCallback always
	 * passes false.
	 */
	private void raiseSendFailure(TcpSendArgs args, Exception ex, boolean timedOut) {
		if (args.getFailureCallback() != null) {
			TcpSendFailureArgs e = new TcpSendFailureArgs();
			e.setDynamicProperties(args.getDynamicProperties());
			e.setTimeout(args.getTimeout());
			e.setData(args.getData());
			e.setPayload(args.getPayload());
			e.setError(ex);
			e.setFlagged(timedOut);
			TcpOutputArgsExtensions.setVirtualSocket(e, this);

			args.getFailureCallback().invoke(e);
		}
	}
	
	private void raiseSendSuccess(TcpSendArgs args) {
		if (args.getSuccessCallback() != null) {
			TcpSendSuccessArgs e = new TcpSendSuccessArgs();
			e.setDynamicProperties(args.getDynamicProperties());
			e.setTimeout(args.getTimeout());
			e.setData(args.getData());
			e.setPayload(args.getPayload());
			TcpOutputArgsExtensions.setVirtualSocket(e, this);

			args.getSuccessCallback().invoke(e);
		}
	}
	
	public VirtualPacket receive(int timeout) {
		
		// Begin reserving receive.
		synchronized (_receiveLock) {
			// A second receive while one is active returns null at once instead of waiting, so
			// callers cannot tell it from a cancelled receive.
			if (_receiveActive) {
				return null;
			}
			else {
				_receiveActive = true;
			}
		}

		// Handle timeout.
		if (timeout > 0) {
			// A positive timeout arms a timer whose callback clears the reservation, which ends
			// the loop below. For example, receive(500) with nothing delivered returns null once
			// the timer fires after 500 units of DelayedCallback's time. A timeout of 0 or less
			// waits until close() or a cancel.
			final VirtualTcpSocket socket = this;
			_receiveTimer = new DelayedCallback(new ConsumerChain<Object>() {
				@Override
				public void invoke(Object arg) {
					try {
						socket.receiveTimeout(arg);
					}
					catch (Exception ex) {

					}
		        }
			}, null);
			try {
				_receiveTimer.start(timeout);
			}
			catch (Exception ex) {
				// A timer that fails to start is only logged; the receive then runs with no
				// timeout.
				LogDispatcher.error("Could not start virtual TCP socket receive timer.", ex);
			}
		}
		
		// Poll for a delivered packet.
		try {
			
			// Both flags are volatile, so changes from the timer thread or close() are seen on the
			// next pass.
			while (_receiveActive && ! __isClosed) {
				// Packets are looked up by local port alone, so receiving before bind polls port
				// 0.
				VirtualPacket packet = _virtualAdapter.getDelivery(getLocalPort());
				if (packet != null) {
					return packet;
				}
				// Sleeps between polls so an idle receive does not spin.
				LoopThread.sleep(10);
			}
			return null;
		}
		finally {
			
			// Stop timeout.
			if (timeout > 0) {
				// Stops the timer so it cannot later clear a reservation taken by a newer receive.
				_receiveTimer.stop();
			}
				
			// Turn off receive reservation.
			synchronized (_receiveLock) {
				// Clearing the flag in finally releases the reservation on every exit, including a
				// packet return or an exception.
				_receiveActive = false;
			}
		}
	}
	
	public void receiveAsync(final RequestResult args) {
		final VirtualTcpSocket socket = this;

        LoopThread asyncTask = new LoopThread(new ConsumerChain<LoopThread>() {
			@Override
			public void invoke(LoopThread t) {
		        try {
					socket.receiveAsyncCallback(t);
		        }
		        catch (Exception ex) {

		        }
		    }
		}, true);
		asyncTask.setPayload(args);
		asyncTask.setAsync(true);
		asyncTask.start();
	}
	
	private void receiveAsyncCallback(LoopThread asyncTask) {
		RequestResult args = (RequestResult)asyncTask.getPayload();
		try {
			// Passes a timeout of 0, so this waits with no timer until a packet arrives, the
			// socket closes or the reservation is cleared.
			VirtualPacket packet = receive(0);
			// A null packet is reported as a failure whose message depends on whether close()
			// caused it; this includes a call refused because another receive held the
			// reservation.
			if (packet == null) {
				if (__isClosed) {
					raiseReceiveFailure(args, new Exception("Socket closed."), false);
				}
				else {
					raiseReceiveFailure(args, new Exception("Receive cancelled."), false);
				}
			}
			else {
				raiseReceiveSuccess(args, packet.getPayload());
			}
		}
		catch (Exception ex) {
			raiseReceiveFailure(args, ex, false);
		}
		finally {
			raiseReceiveComplete(args);
		}
	}
	
	/**
	 * Run by the timer; it only clears the flag, and the polling receive makes the null return
	 * itself.
	 */
	private void receiveTimeout(Object arg) {
		
		// Turn off receive reservation.
		synchronized (_receiveLock) {
			_receiveActive = false;
		}
	}
	
	/**
	 * The packet's source is this socket's local endpoint and its destination the remote endpoint
	 * from connect; before bind or connect these fields hold null and 0.
	 */
	public void send(byte[] data) {
		VirtualPacket packet = new VirtualPacket();
		packet.setSourceIPAddress(getLocalIPAddress());
		packet.setSourcePort(getLocalPort());
		packet.setPayload(data);
		_virtualAdapter.getNetwork().send(packet, getRemoteIPAddress(), getRemotePort());
	}
	
	public void sendAsync(final TcpSendArgs args) {
		final VirtualTcpSocket socket = this;

        LoopThread asyncTask = new LoopThread(new ConsumerChain<LoopThread>() {
			@Override
			public void invoke(LoopThread t) {
		        try {
					socket.sendAsyncCallback(t);
		        }
		        catch (Exception ex) {

		        }
		    }
		}, true);
		asyncTask.setPayload(args);
		asyncTask.setAsync(true);
		asyncTask.start();
	}
	
	/**
	 * The args' data is what gets sent; success fires only if send returns normally, and
	 * completion fires in every case.
	 */
	private void sendAsyncCallback(LoopThread asyncTask) {
		TcpSendArgs args = (TcpSendArgs)asyncTask.getPayload();
		try {
			// Sends the data field; the payload is the caller's state, copied into the callback
			// args below.
			send(args.getData());
			raiseSendSuccess(args);
		}
		catch (Exception ex) {
			raiseSendFailure(args, ex, false);
		}
		finally {
			raiseSendComplete(args);
		}
	}
	
	private void setLocalIPAddress(String ipAddress) {
		_localIPAddress = ipAddress;
	}
	
	private void setLocalPort(int port) {
		_localPort = port;
	}
	
	private void setRemoteIPAddress(String ipAddress) {
		_remoteIPAddress = ipAddress;
	}
	
	private void setRemotePort(int port) {
		_remotePort = port;
	}
	
	//endregion
	
}
