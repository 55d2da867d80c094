/*
 * Checks a STUN server by sending a binding request from one UDP socket per local IP address and
 * reporting the public address and port that the server returns. check binds the sockets, starts a
 * timeout for each one and sends the request. A successful send leads into a receive. Each later
 * outcome (send error, receive error, parsed response or timeout) passes through shouldRaise. That
 * method keeps a shared count under a lock, so the caller's success callback fires only for the
 * first parsed response. Through that method, the failure callback fires only when the outstanding
 * count reaches zero with no success. Each path closes its own socket when it finishes.
 */
package fm.icelink;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.BooleanHolder;
import app.chat.ConsumerChain;
import app.chat.DelayedCallback;
import app.chat.Holder;
import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.ReceiveCompleteArgs;
import app.chat.ReceiveDataArgs;
import app.chat.ReceiveErrorArgs;
import app.chat.ReceiveRequest;
import app.chat.SendErrorArgs;
import app.chat.SendRequest;
import app.chat.SendSuccessArgs;
import app.chat.IntegerStrings;
import app.chat.UdpSocket;

class ServerCheck
{
	/**
	 * Holds the caller's server address, port, timeout, IPv6 choice and callbacks; the constructor
	 * sets it to a non-null value and nothing reassigns it.
	 */
	private CheckServerArgs _checkArgs = null;
	/**
	 * Number of checks not yet counted by shouldRaise; check sets it to the number of bound
	 * sockets before any request is sent.
	 */
	private int _checkCount = 0;
	/**
	 * Guards _checkCount and _checkSuccess, because outcomes arrive from socket and timer
	 * callbacks.
	 */
	private Object _checkCountLock = new Object();
	/**
	 * Becomes true on the first parsed response; after that, shouldRaise suppresses every later
	 * success and failure.
	 */
	private boolean _checkSuccess = false;
	
	/**
	 * Any exception thrown before the sends begin, such as finding no addresses or binding no
	 * sockets, goes to the outer catch and raises failure directly, without going through
	 * shouldRaise.
	 */
	public void check()
	{
		
		try
		{
			String[] ipAddresses = LocalNetwork.getIPAddresses(_checkArgs.getIpv6());
			if (ArrayHelper.length(ipAddresses) == 0)
			{
				throw new Exception("Could not retrieve local device IP addresses.");
			}
			
			// Initialize a list of sockets.
			ArrayList<UdpSocket> sockets = new ArrayList<UdpSocket>();
			for (String ipAddress : ipAddresses)
			{
				// Initialize the socket.
				UdpSocket socket = new UdpSocket(_checkArgs.getIpv6());
				
				// Find a port to bind.
				boolean bound = false;
				// Ports are tried upward from 1024 through 65535 on each address; a bind that
				// throws moves on to the next port.
				for (int port = 1024; port < 65536; port ++)
				{
					try
					{
						BooleanHolder success = new BooleanHolder(false);
						socket.bind(ipAddress, port, success);
						if (!success.getValue())
						{
							bound = true;
							break;
						}
					}
					catch (Exception ex)
					{
						// Try again...
					}
				}
				
				// Add the socket.
				if (bound)
				{
					sockets.add(socket);
				}
				else
				{
					socket.close();
				}
			}
			
			// Sanity check.
			if (ListHelper.size(sockets) == 0)
			{
				throw new Exception("Could not bind any local sockets.");
			}
			
			// Update the check count.
			_checkCount = ListHelper.size(sockets);
			
			// Send the checks.
			for (final UdpSocket socket : sockets)
			{
				// Initialize a callback to check for a timeout.
				DelayedCallback timeoutCallback = new DelayedCallback(new ConsumerChain<Object>() { public void invoke(Object args) { try { checkTimeoutCallback(args); } catch (Exception ex) {}}}, socket);
				// The timeout callback is tagged with the socket, which checkTimeoutCallback casts
				// back; the same DelayedCallback is passed as the send request's tag so later
				// handlers can stop it.
				timeoutCallback.start(_checkArgs.getTimeout());
	
				// Send the check.
				LogDispatcher.info("Sending request to {0}:{1} from {2}:{3}...", new String[] { _checkArgs.getServerIPAddress(), IntegerStrings.integerToString(_checkArgs.getServerPort()), socket.getLocalAddress(), IntegerStrings.integerToString(socket.getLocalPort()) });
				try
				{
					// Prepare the request.
					byte[] stunRequestBytes = new STUNBindingRequest().getBytes();
	
					// Send the request.
					SendRequest stunSendRequest = new SendRequest(stunRequestBytes, _checkArgs.getServerIPAddress(), _checkArgs.getServerPort(), timeoutCallback);
					stunSendRequest.setOnError(new ConsumerChain<SendErrorArgs>() { public void invoke(SendErrorArgs args) { try { checkSendFailure(args); } catch (Exception ex) {}}});
					stunSendRequest.setOnSuccess(new ConsumerChain<SendSuccessArgs>() { public void invoke(SendSuccessArgs args) { try { checkSendSuccess(args); } catch (Exception ex) {}}});
					socket.send(stunSendRequest);
				}
				catch (Exception ex)
				{
					// The send threw synchronously, so this socket's outcome is counted here;
					// shouldRaise runs only if stop() returns true, because of the short-circuit.
					if (timeoutCallback.stop() && shouldRaise(false))
					{
						this.raiseFailure(ex);
					}
					socket.close();
				}
			}
		}
		catch (Exception ex)
		{
			this.raiseFailure(ex);
		}
	}

	/**
	 * Reports a failed receive; the tag is the DelayedCallback carried over from the send request
	 * by checkSendSuccess.
	 */
	private void checkReceiveFailure(ReceiveErrorArgs args)
	{
		DelayedCallback timeoutCallback = (DelayedCallback) args.getTag();
		UdpSocket socket = args.getSocket();
		LogDispatcher.info("Could not receive response from {0}:{1} via {2}:{3}. {4}", new String[] { _checkArgs.getServerIPAddress(), IntegerStrings.integerToString(_checkArgs.getServerPort()), socket.getLocalAddress(), IntegerStrings.integerToString(socket.getLocalPort()), args.getError().getMessage() });
		if (timeoutCallback.stop() && shouldRaise(false))
		{
			this.raiseFailure(args.getError());
		}
		socket.close();
	}

	private void checkReceiveSuccess(ReceiveDataArgs args)
	{
		DelayedCallback timeoutCallback = (DelayedCallback) args.getTag();
		UdpSocket socket = args.getSocket();
		LogDispatcher.info("Received response from {0}:{1} via {2}:{3}.", new String[] { args.getAddress(), IntegerStrings.integerToString(args.getPort()), socket.getLocalAddress(), IntegerStrings.integerToString(socket.getLocalPort()) });
		
		try
		{
			// Parse the response.
			STUNMessage stunResponseMessage = STUNMessage.parseBytes(args.getData());
			// A null parse result is turned into an exception so it follows the same counted
			// failure path as a missing address.
			if (stunResponseMessage == null)
			{
				throw new Exception("Could not parse server response.");
			}
	
			// Extract the public IP address and port.
			String publicIPAddress = null;
			int publicPort = 0;
			// The XOR-mapped address is preferred; the plain mapped address is the fallback, and a
			// response with neither counts as a failure.
			STUNXorMappedAddressAttribute xorMappedAddress = stunResponseMessage.getXorMappedAddress();
			if (xorMappedAddress != null)
			{
				publicIPAddress = xorMappedAddress.getIPAddress();
				publicPort = xorMappedAddress.getPort();
			}
			else
			{
				STUNMappedAddressAttribute mappedAddress = stunResponseMessage.getMappedAddress();
				if (mappedAddress != null)
				{
					publicIPAddress = mappedAddress.getIPAddress();
					publicPort = mappedAddress.getPort();
				}
				else
				{
					throw new Exception("Server response did not contain public IP address.");
				}
			}
			
			// The result counts as a success only if the timeout is stopped first; a response that
			// arrives after a timeout is not reported.
			if (timeoutCallback.stop() && shouldRaise(true))
			{
				this.raiseSuccess(publicIPAddress, publicPort);
			}
		}
		catch (Exception ex)
		{
			if (timeoutCallback.stop() && shouldRaise(false))
			{
				this.raiseFailure(ex);
			}
		}
		// Reached on both the success and failure paths, so the socket is always closed after a
		// response.
		socket.close();
	}

	private void checkSendFailure(SendErrorArgs args)
	{
		DelayedCallback timeoutCallback = (DelayedCallback) args.getTag();
		UdpSocket socket = args.getSocket();
		LogDispatcher.info("Could not send request to {0}:{1} from {2}:{3}. {4}", new String[] { _checkArgs.getServerIPAddress(), IntegerStrings.integerToString(_checkArgs.getServerPort()), socket.getLocalAddress(), IntegerStrings.integerToString(socket.getLocalPort()), args.getError().getMessage() });
		if (timeoutCallback.stop() && shouldRaise(false))
		{
			this.raiseFailure(args.getError());
		}
		socket.close();
	}

	private void checkSendSuccess(SendSuccessArgs args)
	{
		UdpSocket socket = args.getSocket();
		LogDispatcher.info("Sent request to {0}:{1} from {2}:{3}.", new String[] { _checkArgs.getServerIPAddress(), IntegerStrings.integerToString(_checkArgs.getServerPort()), socket.getLocalAddress(), IntegerStrings.integerToString(socket.getLocalPort()) });

		LogDispatcher.info("Receiving response from {0}:{1} via {2}:{3}...", new String[] { _checkArgs.getServerIPAddress(), IntegerStrings.integerToString(_checkArgs.getServerPort()), socket.getLocalAddress(), IntegerStrings.integerToString(socket.getLocalPort()) });
		// Reuses the send request's tag, the DelayedCallback, so the receive handlers can stop the
		// same timeout.
		ReceiveRequest stunReceiveRequest = new ReceiveRequest(args.getTag());
		stunReceiveRequest.setOnError(new ConsumerChain<ReceiveErrorArgs>() { public void invoke(ReceiveErrorArgs args0) { try { checkReceiveFailure(args0); } catch (Exception ex) {}}});
		stunReceiveRequest.setOnData(new ConsumerChain<ReceiveDataArgs>() { public void invoke(ReceiveDataArgs args0) { try { checkReceiveSuccess(args0); } catch (Exception ex) {}}});
		
		Holder<ReceiveDataArgs> dataArgs = new Holder<ReceiveDataArgs>(null);
		Holder<ReceiveErrorArgs> errorArgs = new Holder<ReceiveErrorArgs>(null);
		Holder<ReceiveCompleteArgs> completeArgs = new Holder<ReceiveCompleteArgs>(null);
		// True when the receive completed synchronously and the callbacks were not invoked.
		boolean synchronous = args.getSocket().receive(stunReceiveRequest, dataArgs, errorArgs, completeArgs);
		
		// When receive completes inline, the callbacks are not called, so the holders are checked
		// here; a set error holder takes priority over data.
		if (synchronous)
		{
			if (errorArgs.getValue() != null)
			{
				this.checkReceiveFailure(errorArgs.getValue());
			}
			else
			{
				this.checkReceiveSuccess(dataArgs.getValue());
			}
		}
	}

	/**
	 * Runs when the timer fires, so it counts the socket through shouldRaise directly instead of
	 * stopping the timer first.
	 */
	private void checkTimeoutCallback(Object tag)
	{
		UdpSocket socket = (UdpSocket)tag;
		LogDispatcher.info("Check to {0}:{1} from {2}:{3} timed out.", new String[] { _checkArgs.getServerIPAddress(), IntegerStrings.integerToString(_checkArgs.getServerPort()), socket.getLocalAddress(), IntegerStrings.integerToString(socket.getLocalPort()) });
		if (shouldRaise(false))
		{
			this.raiseFailure(new Exception("Check timed out."));
		}
		socket.close();
	}

	/**
	 * Copies the server address, port, timeout and dynamic properties from the check arguments
	 * into new failure args; nothing happens when no failure callback is set.
	 */
	private void raiseFailure(Exception error)
	{
		ConsumerChain<CheckServerFailureArgs> onFailure = _checkArgs.getOnFailure();
		if (onFailure != null)
		{
			CheckServerFailureArgs failureArgs = new CheckServerFailureArgs();
			failureArgs.setServerIPAddress(_checkArgs.getServerIPAddress());
			failureArgs.setServerPort(_checkArgs.getServerPort());
			failureArgs.setTimeout(_checkArgs.getTimeout());
			failureArgs.setDynamicProperties(_checkArgs.getDynamicProperties());
			failureArgs.setException(error);
			onFailure.invoke(failureArgs);
		}
	}

	/**
	 * Builds success args the same way as raiseFailure and adds the public address and port taken
	 * from the response.
	 */
	private void raiseSuccess(String publicIPAddress, int publicPort)
	{
		ConsumerChain<CheckServerSuccessArgs> onSuccess = _checkArgs.getOnSuccess();
		if (onSuccess != null)
		{
			CheckServerSuccessArgs successArgs = new CheckServerSuccessArgs();
			successArgs.setServerIPAddress(_checkArgs.getServerIPAddress());
			successArgs.setServerPort(_checkArgs.getServerPort());
			successArgs.setTimeout(_checkArgs.getTimeout());
			successArgs.setDynamicProperties(_checkArgs.getDynamicProperties());
			successArgs.setPublicIPAddress(publicIPAddress);
			successArgs.setPublicPort(publicPort);
			onSuccess.invoke(successArgs);
		}
	}

	public ServerCheck(CheckServerArgs checkArgs) throws Exception
	{
		// A null argument is rejected here, so every later use of _checkArgs can assume it is set.
		if (checkArgs == null)
		{
			throw new Exception("checkArgs cannot be null.");
		}
		_checkArgs = checkArgs;
	}
	
	/**
	 * Counts one outcome and decides whether to raise it. Example with two sockets and a count of
	 * 2: the first failure brings the count to 1 and returns false, and the second failure brings
	 * it to 0 and returns true. If a success comes first instead, it returns true and every later
	 * call returns false.
	 */
	private boolean shouldRaise(boolean success)
	{
		synchronized (_checkCountLock)
		{
			-- _checkCount;
			if (!_checkSuccess)
			{
				if (success)
				{
					_checkSuccess = true;
					return true;
				}
				else
				{
					return (_checkCount <= 0);
				}
			}
			else
			{
				return false;
			}
		}
	}
}
