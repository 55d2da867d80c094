/*
 * Manages a TURN relayed candidate reached over TCP, including its allocation on the TURN server:
 * creating permissions for remote peers, refreshing the allocation before it lapses, and
 * deallocating it. Each operation builds a STUN request signed with the long-term credentials and
 * the current nonce, and sends it through the message broker taken from the base candidate. A
 * success or failure method handles the reply. The failure methods share one policy: a stale-nonce
 * error replaces _nonce and retries, a server error retries as is, anything else ends the
 * operation, and retries stop once the attempt number reaches 3. _nonce is shared, so a nonce
 * learned by one operation is used by the next request of any kind.
 */
package fm.icelink;

import java.util.Date;

import app.chat.DeferredCall;
import app.chat.DateUtils;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.LoopThread;
import app.chat.ConsumerChain;
import app.chat.Strings;

class ICETcpRelayedCandidate extends ICETcpCandidate {

	/*****************************
	* Fields                    *
	*****************************/

	private static byte _typePreference = 0;
	/**
	 * Key under which deallocate attaches its completion callback to the request's dynamic values;
	 * deallocateSuccess and deallocateFailure read it back and remove it.
	 */
	private static String _callbackStateKey = "fm.icelink.callbackstate";

	/*****************************
	* Private Fields            *
	*****************************/

	private TransportAddress _mappedAddress;
	private TransportAddress _serverAddress;
	private String _turnPassword;
	private String _turnRealm;
	private String _turnUsername;
	/**
	 * Time the allocation on the server lapses. The constructor sets it from the granted lifetime,
	 * refreshSuccess moves it forward, and refresh() compares the clock against it.
	 */
	private Date _expires = new Date();
	/**
	 * Key under which createPermission attaches the caller's arguments to each request, so the
	 * success and failure handlers, and any retry, recover the same ICECreatePermissionArgs.
	 */
	private String _createPermissionArgsKey = "fm.icelink.icetcprelayedcandidate.createpermissionargs";
	/**
	 * Nonce last issued by the TURN server. Every request carries it, and a stale-nonce error
	 * replaces it.
	 */
	private String _nonce = Strings.EMPTY;

	/*****************************
	* Constructor               *
	*****************************/

	public ICETcpRelayedCandidate(String foundation,
	                              int componentId,
	                              int priority,
	                              String ipAddress,
	                              int port,
	                              ICETcpCandidate baseCandidate,
	                              TransportAddress mappedAddress,
	                              TransportAddress serverAddress,
	                              int lifetime,
	                              String turnUsername,
	                              String turnRealm,
	                              String turnPassword,
	                              String nonce) {
		super(foundation,
		      componentId,
		      priority,
		      ipAddress,
		      port);
		super.updateFromBaseCandidate(this);

		setMappedAddress(mappedAddress);
		setServerAddress(serverAddress);
		setTurnUsername(turnUsername);
		setTurnRealm(turnRealm);
		setTurnPassword(turnPassword);
		// A null nonce becomes the empty string, so the nonce attribute is always built from a
		// non-null value.
		_nonce = nonce != null ?
		         nonce :
		         Strings.EMPTY;

		// A null base leaves the broker unset by this constructor and keeps the priority passed
		// in.
		if (baseCandidate != null) {
			super.setMessageBroker(baseCandidate.getMessageBroker());
			// Only a TCP host base is linked back to this relayed candidate and drives the
			// priority. The type preference of 0, combined with the host's local preference,
			// replaces the priority argument.
			if (baseCandidate instanceof ICETcpHostCandidate) {
				ICETcpHostCandidate hostCandidate = (ICETcpHostCandidate)(Object)baseCandidate;
				hostCandidate.setRelayedCandidate(this);
				super.setPriority(_typePreference, hostCandidate.getLocalPreference());
			}
		}

		// Example: a lifetime of 600 seconds puts _expires ten minutes after construction, and
		// refresh() does nothing until the clock is close to that point.
		_expires = DateUtils.addSeconds(DateUtils.now(), lifetime);
	}

	/*****************************
	* Methods                   *
	*****************************/

	private void createPermission(final ICECreatePermissionArgs createPermissionArgs,
	                              int attempt) throws Exception {
		// Captured for the anonymous handlers below, because inside them this refers to the
		// handler object.
		final ICETcpRelayedCandidate relayedCandidate = this;

		STUNCreatePermissionRequest createPermissionRequest = new STUNCreatePermissionRequest();
		// Port 0 is used because TURN permissions cover only the peer's IP address. The
		// transaction id is passed because the XOR-PEER-ADDRESS encoding depends on it.
		createPermissionRequest.setXorPeerAddress(new STUNXorPeerAddressAttribute(createPermissionArgs.getRemoteAddress().getIPAddress(),
		                                                                          0,
		                                                                          createPermissionRequest.getTransactionId()));
		createPermissionRequest.setUsername(new STUNUsernameAttribute(getTurnUsername()));
		createPermissionRequest.setRealm(new STUNRealmAttribute(getTurnRealm()));
		createPermissionRequest.setNonce(new STUNNonceAttribute(_nonce));
		// Message integrity uses the long-term key derived from username, realm and password, so
		// these values and _nonce must match what the server issued.
		createPermissionRequest.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey(getTurnUsername(), getTurnRealm(), getTurnPassword())));

		ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(createPermissionRequest, getServerAddress());
		sendRequestArgs.setAttempt(attempt);
		// The broker is given a cap of 7; the retries this class issues itself are bounded
		// separately in createPermissionFailure.
		sendRequestArgs.setMaxAttempts(7);
		sendRequestArgs.setOnSuccess(new ConsumerChain<ICESendRequestSuccessArgs>() {
			@Override
			public void invoke(ICESendRequestSuccessArgs args) {
				try {
					relayedCandidate.createPermissionSuccess(args);
				}
				catch (Exception ex) {
				}
			}
		});
		sendRequestArgs.setOnFailure(new ConsumerChain<ICESendRequestFailureArgs>() {
			@Override
			public void invoke(ICESendRequestFailureArgs args) {
				try {
					relayedCandidate.createPermissionFailure(args);
				}
				catch (Exception ex) {
				}
			}
		});
		sendRequestArgs.setDynamicValue(_createPermissionArgsKey, createPermissionArgs);
		super.getMessageBroker().sendRequest(sendRequestArgs);
	}

	/**
	 * Starts a permission request at attempt 0. The outcome arrives later through the onSuccess,
	 * onFailure and onComplete callbacks in the args, not through a return value.
	 */
	public void createPermission(ICECreatePermissionArgs createPermissionArgs) throws Exception {
		createPermission(createPermissionArgs, 0);
	}

	private void createPermissionFailure(ICESendRequestFailureArgs failureArgs) throws Exception {
		ICECreatePermissionArgs createPermissionArgs = (ICECreatePermissionArgs)(Object)(failureArgs.getDynamicValue(_createPermissionArgsKey));

		// Determine what to do next.
		if (failureArgs.getAttempt() >= 3) { // Maximum number of attempts has been reached.
			// Failures raise onFailure and then onComplete, in that order. Example: failures at
			// attempts 0, 1 and 2 with retriable errors are resent, and a failure reported for
			// attempt 3 ends here, so this handler issues at most four requests.
			raiseCreatePermissionFailure(createPermissionArgs, new Exception(Strings.format("CreatePermission request failed for {0} after several attempts. {1}", toString(), failureArgs.getException().getMessage()), failureArgs.getException()));
			raiseCreatePermissionComplete(createPermissionArgs);
		}
		else {
			// Determine whether the nonce needs updated.
			if (failureArgs.getException() instanceof STUNStaleNonceException) {
				STUNStaleNonceException staleNonceException = (STUNStaleNonceException)(Object)failureArgs.getException();
				// Storing the server's new nonce in the shared field means the resent request, and
				// later refresh or deallocate requests, carry it.
				_nonce = staleNonceException.getNonce().getValue();
				// Retry immediately with the updated nonce.
			}
			else if (failureArgs.getException() instanceof STUNServerErrorException) {
				// Retry immediately.
			}
			else {
				// Any other error is final regardless of the attempt number.
				raiseCreatePermissionFailure(createPermissionArgs, new Exception(Strings.format("CreatePermission request failed for {0}. {1}", toString(), failureArgs.getException().getMessage()), failureArgs.getException()));
				raiseCreatePermissionComplete(createPermissionArgs);

				return;
			}

			// Permission retries go out at once, without the 20 ms pause used by deallocate and
			// refresh.
			createPermission(createPermissionArgs,
			                 failureArgs.getAttempt() + 1);
		}
	}

	private void createPermissionSuccess(ICESendRequestSuccessArgs successArgs) {
		// Check whether any data was discarded while waiting for the response.
		if (successArgs.getDiscardedPacketCount() > 0) {
			if (LogDispatcher.isWarnEnabled()) {
				LogDispatcher.warn("{0} packets discarded while creating permission for {1}.", new String[] {IntegerStrings.integerToString(successArgs.getDiscardedPacketCount()), toString()});
			}
		}

		// This is the same args object stored by createPermission, so the caller's callbacks and
		// dynamic properties are reported back through the raise methods.
		ICECreatePermissionArgs createPermissionArgs = (ICECreatePermissionArgs)(Object)(successArgs.getDynamicValue(_createPermissionArgsKey));

		// We successfully created a TURN permission.
		raiseCreatePermissionSuccess(createPermissionArgs);
		// Raises onSuccess and then onComplete, the same order as on the failure path.
		raiseCreatePermissionComplete(createPermissionArgs);
	}

	private void deallocate(DeferredCall callback, int attempt) throws Exception {
		final ICETcpRelayedCandidate relayedCandidate = this;

		// Create the refresh request.
		STUNRefreshRequest refreshRequest = new STUNRefreshRequest();
		// A lifetime of zero asks the TURN server to delete the allocation rather than extend it.
		refreshRequest.setLifetime(new STUNLifetimeAttribute(0));
		refreshRequest.setUsername(new STUNUsernameAttribute(getTurnUsername()));
		refreshRequest.setRealm(new STUNRealmAttribute(getTurnRealm()));
		refreshRequest.setNonce(new STUNNonceAttribute(_nonce));
		refreshRequest.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey(getTurnUsername(), getTurnRealm(), getTurnPassword())));

		// Send the request.
		ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(refreshRequest, getServerAddress());
		sendRequestArgs.setAttempt(attempt);
		sendRequestArgs.setMaxAttempts(7);
		sendRequestArgs.setOnSuccess(new ConsumerChain<ICESendRequestSuccessArgs>() {
			@Override
			public void invoke(ICESendRequestSuccessArgs args) {
				try {
					relayedCandidate.deallocateSuccess(args);
				}
				catch (Exception ex) {
				}
			}
		});
		sendRequestArgs.setOnFailure(new ConsumerChain<ICESendRequestFailureArgs>() {
			@Override
			public void invoke(ICESendRequestFailureArgs args) {
				try {
					relayedCandidate.deallocateFailure(args);
				}
				catch (Exception ex) {
				}
			}
		});
		sendRequestArgs.setDynamicValue(_callbackStateKey, callback); // Store any state.
		super.getMessageBroker().sendRequest(sendRequestArgs);
	}

	/**
	 * The callback may be null. Otherwise it runs exactly once when deallocation ends: on success,
	 * on a non-retriable error, or after the retries run out.
	 */
	public void deallocate(DeferredCall callback) throws Exception {
		deallocate(callback, 0);
	}

	private void deallocateFailure(ICESendRequestFailureArgs failureArgs) throws Exception {
		// Get any custom state.
		DeferredCall callback = (DeferredCall)(Object)(failureArgs.getDynamicValue(_callbackStateKey));
		// Removed from these args. A retry passes the callback on explicitly and attaches it to
		// the new request.
		failureArgs.unsetDynamicValue(_callbackStateKey);

		// Determine what to do next.
		if (failureArgs.getAttempt() >= 3) { // Maximum number of attempts has been reached.
			if (LogDispatcher.isWarnEnabled()) {
				LogDispatcher.warn("Deallocate failed for {0} after several attempts. {1}", new String[] {toString(), failureArgs.getException().getMessage()});
			}

			// Check if there is a callback to execute.
			if (callback != null) {
				// Execute the callback function.
				callback.run();
			}
		}
		else {
			// Determine whether the nonce needs updated.
			if (failureArgs.getException() instanceof STUNStaleNonceException) {
				STUNStaleNonceException staleNonceException = (STUNStaleNonceException)(Object)failureArgs.getException();
				_nonce = staleNonceException.getNonce().getValue();
			}
			else if (failureArgs.getException() instanceof STUNServerErrorException) {
				// Retry with the same nonce.
			}
			else {
				if (LogDispatcher.isDebugEnabled()) {
					LogDispatcher.debug("Deallocate failed for {0}. {1}", new String[] {toString(), failureArgs.getException().getMessage()});
				}

				// Check if there is a callback to execute.
				if (callback != null) {
					// Execute the callback function.
					callback.run();
				}

				// Non-retriable errors end here after running the callback, so there is no resend.
				return;
			}

			// Wait a few ms and try again.
			LoopThread.sleep(20);
			// The resend uses attempt + 1 and carries the same callback forward.
			deallocate(callback, failureArgs.getAttempt() + 1);
		}
	}

	private void deallocateSuccess(ICESendRequestSuccessArgs successArgs) {
		// Check whether any data was discarded while waiting for the response.
		if (successArgs.getDiscardedPacketCount() > 0) {
			if (LogDispatcher.isWarnEnabled()) {
				LogDispatcher.warn("{0} packets discarded while deallocating {1}.", new String[] {IntegerStrings.integerToString(successArgs.getDiscardedPacketCount()), toString()});
			}
		}

		// Get any custom state.
		DeferredCall callback = (DeferredCall)(Object)(successArgs.getDynamicValue(_callbackStateKey));
		successArgs.unsetDynamicValue(_callbackStateKey);

		// Check if there is a callback to execute.
		if (callback != null) {
			// Execute the callback function.
			callback.run();
		}
	}

	public TransportAddress getMappedAddress() {
		return _mappedAddress;
	}

	/**
	 * The TURN server holding this allocation; every request in this class is sent to it.
	 */
	@Override
	public TransportAddress getServerAddress() {
		return _serverAddress;
	}

	public String getTurnPassword() {
		return _turnPassword;
	}

	public String getTurnRealm() {
		return _turnRealm;
	}

	public String getTurnUsername() {
		return _turnUsername;
	}

	/**
	 * Each raise method does nothing when the caller supplied no handler of that kind. Otherwise
	 * it copies the remote address and dynamic properties from the request args into a new event
	 * object.
	 */
	private void raiseCreatePermissionComplete(ICECreatePermissionArgs args) {
		if (args.getOnComplete() != null) {
			ICECreatePermissionCompleteArgs completeEventArgs = new ICECreatePermissionCompleteArgs();
			completeEventArgs.setRemoteAddress(args.getRemoteAddress());
			completeEventArgs.setDynamicProperties(args.getDynamicProperties());
			args.getOnComplete().invoke(completeEventArgs);
		}
	}

	private void raiseCreatePermissionFailure(ICECreatePermissionArgs args, Exception ex) {
		if (args.getOnFailure() != null) {
			ICECreatePermissionFailureArgs failureEventArgs = new ICECreatePermissionFailureArgs();
			failureEventArgs.setRemoteAddress(args.getRemoteAddress());
			failureEventArgs.setDynamicProperties(args.getDynamicProperties());
			failureEventArgs.setException(ex);
			args.getOnFailure().invoke(failureEventArgs);
		}
	}

	private void raiseCreatePermissionSuccess(ICECreatePermissionArgs args) {
		if (args.getOnSuccess() != null) {
			ICECreatePermissionSuccessArgs successEventArgs = new ICECreatePermissionSuccessArgs();
			successEventArgs.setRemoteAddress(args.getRemoteAddress());
			successEventArgs.setDynamicProperties(args.getDynamicProperties());
			args.getOnSuccess().invoke(successEventArgs);
		}
	}

	/**
	 * Returns true when a refresh request was sent and false when the allocation is not yet near
	 * expiry.
	 */
	public boolean refresh() throws Exception {
		return refresh(0);
	}

	/**
	 * Sends a refresh only once the current time is within 600000000 ticks of _expires; before
	 * that it returns false without contacting the server. Retries re-enter here, so a retry is
	 * skipped if this time check no longer passes.
	 */
	private boolean refresh(int attempt) throws Exception {
		final ICETcpRelayedCandidate relayedCandidate = this;

		// Only refresh once the allocation is close to expiring.
		if (DateUtils.toTicks(DateUtils.now()) > DateUtils.toTicks(_expires) - 600000000L) {
			// Create the refresh request.
			STUNRefreshRequest refreshRequest = new STUNRefreshRequest();
			// No lifetime attribute is set, unlike deallocate's zero, so the server applies its
			// default lifetime.
			refreshRequest.setUsername(new STUNUsernameAttribute(getTurnUsername()));
			refreshRequest.setRealm(new STUNRealmAttribute(getTurnRealm()));
			refreshRequest.setNonce(new STUNNonceAttribute(_nonce));
			refreshRequest.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey(getTurnUsername(), getTurnRealm(), getTurnPassword())));

			// Send the request.
			ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(refreshRequest, getServerAddress());
			sendRequestArgs.setAttempt(attempt);
			sendRequestArgs.setMaxAttempts(7);
			sendRequestArgs.setOnSuccess(new ConsumerChain<ICESendRequestSuccessArgs>() {
				@Override
				public void invoke(ICESendRequestSuccessArgs args) {
					try {
						relayedCandidate.refreshSuccess(args);
					}
					catch (Exception ex) {
					}
				}
			});
			sendRequestArgs.setOnFailure(new ConsumerChain<ICESendRequestFailureArgs>() {
				@Override
				public void invoke(ICESendRequestFailureArgs args) {
					try {
						relayedCandidate.refreshFailure(args);
					}
					catch (Exception ex) {
					}
				}
			});
			// No dynamic value is attached, because refresh carries no caller state; its outcome
			// only updates _expires or is logged.
			super.getMessageBroker().sendRequest(sendRequestArgs);

			return true;
		}

		return false;
	}

	/**
	 * Refresh has no callbacks to notify. A final failure is only logged and _expires stays as it
	 * was, so the next refresh() call sends again.
	 */
	private void refreshFailure(ICESendRequestFailureArgs failureArgs) throws Exception {
		// Determine what to do next.
		if (failureArgs.getAttempt() >= 3) { // Maximum number of attempts has been reached.
			if (LogDispatcher.isWarnEnabled()) {
				LogDispatcher.warn("Refresh failed for {0} after several attempts. {1}", new String[] {toString(), failureArgs.getException().getMessage()});
			}
		}
		else {
			// Determine whether the nonce needs updated.
			if (failureArgs.getException() instanceof STUNStaleNonceException) {
				STUNStaleNonceException staleNonceException = (STUNStaleNonceException)(Object)failureArgs.getException();
				_nonce = staleNonceException.getNonce().getValue();
			}
			else if (failureArgs.getException() instanceof STUNServerErrorException) {
				// Retry with the same nonce.
			}
			else {
				if (LogDispatcher.isWarnEnabled()) {
					LogDispatcher.warn("Refresh failed for {0}. {1}", new String[] {toString(), failureArgs.getException().getMessage()});
				}
				return;
			}

			// Wait a few ms and try again.
			LoopThread.sleep(20);
			// The returned flag is ignored; if the time check now fails, no retry is sent.
			refresh(failureArgs.getAttempt() + 1);
		}
	}

	private void refreshSuccess(ICESendRequestSuccessArgs successArgs) {
		// Check whether any data was discarded while waiting for the response.
		if (successArgs.getDiscardedPacketCount() > 0) {
			if (LogDispatcher.isWarnEnabled()) {
				LogDispatcher.warn("{0} packets discarded while refreshing {1}.", new String[] {IntegerStrings.integerToString(successArgs.getDiscardedPacketCount()), toString()});
			}
		}

		// Get the refresh response attributes.
		STUNLifetimeAttribute lifetimeAttribute = successArgs.getResponse().getLifetime();
		if (lifetimeAttribute != null) {
			if (LogDispatcher.isDebugEnabled()) {
				LogDispatcher.debug("Allocation extended by {0} seconds for {1}.", new String[] {IntegerStrings.integerToString(lifetimeAttribute.getLifetime()), toString()});
			}
			// Example: a granted lifetime of 600 seconds moves _expires to ten minutes from now. A
			// response without a lifetime leaves _expires unchanged, so the next refresh() call
			// sends another request.
			_expires = DateUtils.addSeconds(DateUtils.now(), lifetimeAttribute.getLifetime());
		}
	}

	/**
	 * Addresses and credentials are assigned only by the constructor, through these private
	 * setters.
	 */
	private void setMappedAddress(TransportAddress value) {
		_mappedAddress = value;
	}

	private void setServerAddress(TransportAddress value) {
		_serverAddress = value;
	}

	private void setTurnPassword(String value) {
		_turnPassword = value;
	}

	private void setTurnRealm(String value) {
		_turnRealm = value;
	}

	private void setTurnUsername(String value) {
		_turnUsername = value;
	}
}
