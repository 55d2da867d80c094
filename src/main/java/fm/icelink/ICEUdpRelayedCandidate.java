/*
 * Manages a UDP candidate whose traffic goes through a TURN server allocation, and sends
 * CreatePermission, Refresh and deallocation requests to that server through the message broker
 * taken from the host candidate. Each public operation starts at attempt 0 and calls a private
 * overload that builds a request signed with a long-term key from the TURN username, realm and
 * password plus the current nonce. The caller's arguments are stored on the send arguments as a
 * dynamic value so the success and failure handlers can read them back. Failure handlers retry on
 * a stale nonce or a server error until attempt 3, then report. The nonce and expiry time are
 * state shared by all three request kinds.
 */
package fm.icelink;

import java.util.Date;

import app.chat.LoopThread;
import app.chat.ConsumerChain;
import app.chat.DateUtils;
import app.chat.DeferredCall;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.Strings;

class ICEUdpRelayedCandidate extends ICEUdpCandidate {
	/**
	 * Type preference used with the host candidate's local preference to recompute this
	 * candidate's priority in the constructor.
	 */
	private static byte _typePreference = 7;
	private TransportAddress _mappedAddress;
	private TransportAddress _serverAddress;
	private String _turnUsername;
	private String _turnRealm;
	private String _turnPassword;
	/**
	 * Expiry of the allocation; overwritten in the constructor and on each successful refresh, and
	 * read by needsRefresh.
	 */
	private Date _expires = new Date();
	/**
	 * Static key under which deallocate stores its callback on the send arguments; both deallocate
	 * handlers read it and then unset it.
	 */
	private static String _callbackStateKey = "fm.icelink.callbackstate";
	private String _refreshArgsKey = "fm.icelink.iceudprelayedcandidate.refreshargs";
	private String _createPermissionArgsKey = "fm.icelink.iceudprelayedcandidate.createpermissionargs";
	/**
	 * Shared by CreatePermission, Refresh and deallocation requests, so a new nonce adopted after
	 * a stale-nonce error in one operation is used by the next request of any kind.
	 */
	private String _nonce = Strings.EMPTY;
	
	public ICEUdpRelayedCandidate(String foundation, int componentID, int priority, String address, int port, ICEUdpCandidate hostCandidate, TransportAddress mappedAddress, TransportAddress serverAddress, int expires, String turnUsername, String turnRealm, String turnPassword, String nonce) {
		super(foundation, componentID, priority, address, port);
		super.updateFromBaseCandidate(this);
		this.setMappedAddress(mappedAddress);
		this.setServerAddress(serverAddress);
		this.setTurnUsername(turnUsername);
		this.setTurnRealm(turnRealm);
		this.setTurnPassword(turnPassword);
		// A null nonce becomes the empty string, so the nonce attribute built for each request
		// never receives null.
		_nonce = nonce != null ? nonce : Strings.EMPTY;
		
		if (hostCandidate != null)
		{
			// Every request in this class is sent through this broker, so it is only set here when
			// a host candidate is given.
			super.setMessageBroker(hostCandidate.getMessageBroker());

			if (hostCandidate instanceof ICEUdpHostCandidate)
			{
				ICEUdpHostCandidate _hostCandidate = (ICEUdpHostCandidate)hostCandidate;
				// The host candidate gets a back-reference to this relayed candidate, and the
				// priority passed to the constructor is replaced by one computed from type
				// preference 7 and the host's local preference.
				_hostCandidate.setRelayedCandidate(this);
				super.setPriority(_typePreference, _hostCandidate.getLocalPreference());
			}
		}
		
		// The expires argument is in seconds; for example, 600 puts the expiry ten minutes after
		// construction.
		_expires = DateUtils.addSeconds(DateUtils.now(), expires);
	}
	
	private void createPermission(final ICECreatePermissionArgs cpArgs, int attempt) throws Exception
	{
		STUNCreatePermissionRequest cpRequest = new STUNCreatePermissionRequest();
		// TURN permissions match on the peer IP address only, so the port is 0; the request's
		// transaction ID is supplied for the XOR encoding of the address.
		STUNXorPeerAddressAttribute peerAddress = new STUNXorPeerAddressAttribute(cpArgs.getRemoteAddress().getIPAddress(), 0, cpRequest.getTransactionId());
		cpRequest.setXorPeerAddress(peerAddress);
		STUNUsernameAttribute username = new STUNUsernameAttribute(this.getTurnUsername());
		cpRequest.setUsername(username);
		STUNRealmAttribute realm = new STUNRealmAttribute(this.getTurnRealm());
		cpRequest.setRealm(realm);
		STUNNonceAttribute nonce = new STUNNonceAttribute(_nonce);
		cpRequest.setNonce(nonce);
		// The long-term key is recomputed from username, realm and password for every request, so
		// each retry signs with the current nonce.
		STUNMessageIntegrityAttribute mi = new STUNMessageIntegrityAttribute(STUN.createLongTermKey(this.getTurnUsername(), this.getTurnRealm(), this.getTurnPassword()));
		cpRequest.setMessageIntegrity(mi);

		ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(cpRequest, this.getServerAddress());
		sendRequestArgs.setAttempt(attempt);
		sendRequestArgs.setMaxAttempts(7);
		
		// Exceptions thrown by the handler are caught and dropped here, so a failing handler does
		// not reach the broker.
		sendRequestArgs.setOnSuccess(new ConsumerChain<ICESendRequestSuccessArgs>() {
			@Override
			public void invoke(ICESendRequestSuccessArgs e) {
				try
				{
					ICEUdpRelayedCandidate.this.createPermissionSuccess(e);
				}
				catch (Exception ie)
				{
					//unexpected
				}
			}
		});

		sendRequestArgs.setOnFailure(new ConsumerChain<ICESendRequestFailureArgs>() {
			@Override
			public void invoke(ICESendRequestFailureArgs e) {
				try
				{
					ICEUdpRelayedCandidate.this.createPermissionFailure(e);
				}
				catch (Exception ie)
				{
					//unexpected
				}
			}
		});
		
		// The caller's arguments travel with the request, so createPermissionSuccess and
		// createPermissionFailure can raise the caller's callbacks with them.
		sendRequestArgs.setDynamicValue(_createPermissionArgsKey, cpArgs);

		super.getMessageBroker().sendRequest(sendRequestArgs);
	}

    /**
     * Send a CreatePermission request for the remote address in the given arguments.
     */		
	public void createPermission(final ICECreatePermissionArgs cpArgs) throws Exception 
	{
		this.createPermission(cpArgs, 0);
	}

	private void createPermissionFailure(ICESendRequestFailureArgs e) throws Exception
	{
		final ICECreatePermissionArgs cpArgs = (ICECreatePermissionArgs)e.getDynamicValue(_createPermissionArgsKey);
		
		// Attempts 0, 1 and 2 may be retried; a failure carrying attempt 3 reports failure and
		// then completion, so one call sends at most four CreatePermission requests.
		if (e.getAttempt() >= 3)
		{
			raiseCreatePermissionFailure(cpArgs, new Exception(Strings.format("CreatePermission request failed for {0} after several attempts. {1}", this.toString(), e.getException().getMessage()), e.getException()));
			raiseCreatePermissionComplete(cpArgs);
		}
		else
		{
			//The nonce we have must have expired, we have been sent a new one, 
			//so try create permission again.
			if (e.getException() instanceof STUNStaleNonceException)
			{
				STUNStaleNonceException nonceE = (STUNStaleNonceException)e.getException();
				// The stale-nonce error carries the server's new nonce; storing it before
				// resending lets the next request pass the nonce check.
				_nonce = nonceE.getNonce().getValue();
			}
			else if(e.getException() instanceof STUNServerErrorException)
			{
				//try again        			
			}
			else
			{
				//error another way
				raiseCreatePermissionFailure(cpArgs, new Exception(Strings.format("CreatePermission request failed for {0}. {1}", this.toString(), e.getException().getMessage()), e.getException()));
				raiseCreatePermissionComplete(cpArgs);
				return;
			}

			// Resent immediately with the attempt incremented; unlike refresh and deallocate,
			// there is no 20 ms pause.
			this.createPermission(cpArgs, e.getAttempt() +1);
		}
	}

	private void createPermissionSuccess(ICESendRequestSuccessArgs e)
	{
		if (e.getDiscardedPacketCount() > 0)
		{
			if (LogDispatcher.isDebugEnabled())
			{
				LogDispatcher.debug("{0} packets discarded while creating permission for {1}.", new String[]{IntegerStrings.integerToString(Integer.valueOf(e.getDiscardedPacketCount())), this.toString()});
			}
		}

		//permission was created
		final ICECreatePermissionArgs cpArgs = (ICECreatePermissionArgs)e.getDynamicValue(_createPermissionArgsKey);
		
		// Success is raised before completion; completion is raised on every final outcome,
		// whether success or failure.
		raiseCreatePermissionSuccess(cpArgs);
		raiseCreatePermissionComplete(cpArgs);
	}

	private void deallocate(final DeferredCall callback, int attempt) throws Exception
	{
		STUNRefreshRequest refreshRequest = new STUNRefreshRequest();
		// A refresh carrying lifetime 0 asks the TURN server to release the allocation, which
		// turns this refresh into a deallocation.
		STUNLifetimeAttribute lifetime = new STUNLifetimeAttribute(0);
		refreshRequest.setLifetime(lifetime);
		STUNUsernameAttribute username = new STUNUsernameAttribute(this.getTurnUsername());
		refreshRequest.setUsername(username);
		STUNRealmAttribute realm = new STUNRealmAttribute(this.getTurnRealm());
		refreshRequest.setRealm(realm);
		STUNNonceAttribute nonce = new STUNNonceAttribute(_nonce);
		refreshRequest.setNonce(nonce);
		STUNMessageIntegrityAttribute mi = new STUNMessageIntegrityAttribute(STUN.createLongTermKey(this.getTurnUsername(), this.getTurnRealm(), this.getTurnPassword()));
		refreshRequest.setMessageIntegrity(mi);

		ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(refreshRequest, this.getServerAddress());
		sendRequestArgs.setAttempt(attempt);
		sendRequestArgs.setMaxAttempts(7);

		sendRequestArgs.setOnSuccess(new ConsumerChain<ICESendRequestSuccessArgs>() {
			@Override
			public void invoke(ICESendRequestSuccessArgs e) {
				try {
					ICEUdpRelayedCandidate.this.deallocateSuccess(e);
				} catch (Exception ie) {
					// unexpected
				}
			}
		});

		sendRequestArgs.setOnFailure(new ConsumerChain<ICESendRequestFailureArgs>() {
			@Override
			public void invoke(ICESendRequestFailureArgs e) {
				try {
					ICEUdpRelayedCandidate.this.deallocateFailure(e);
				} catch (Exception ie) {
					// unexpected
				}
			}
		});
		
		sendRequestArgs.setDynamicValue(_callbackStateKey, callback);

		super.getMessageBroker().sendRequest(sendRequestArgs);
	}
	
    /**
     * Send a request to deallocate this relayed candidate.
     */	
	public void deallocate(final DeferredCall callbackState) throws Exception 
	{
		this.deallocate(callbackState, 0);
	}

	private void deallocateFailure(ICESendRequestFailureArgs e) throws Exception
	{
		final DeferredCall callbackState = (DeferredCall)e.getDynamicValue(_callbackStateKey);
		// The callback is removed from the send arguments once read, so it is not held there after
		// this handler.
		e.unsetDynamicValue(_callbackStateKey);

		if (e.getAttempt() >= 3)
		{
			if (LogDispatcher.isDebugEnabled())
			{
				LogDispatcher.debug("Deallocate failed for {0} after several attempts. {1}", new String[]{
					this.toString(), 
					e.getException().getMessage()});
			}

			// The callback runs even when deallocation gives up, so the caller continues whether
			// or not the server released the allocation.
			if (callbackState != null)
				callbackState.run();
		}
		else
		{
			//The nonce we have must have expired, we have been sent a new one, 
			//so try again.
			if (e.getException() instanceof STUNStaleNonceException)
			{
				STUNStaleNonceException nonceE = (STUNStaleNonceException)e.getException();
				_nonce = nonceE.getNonce().getValue();
			}
			else if(e.getException() instanceof STUNServerErrorException)
			{
				//Try again.
			}
			else if (e.getException() instanceof STUNAllocationMismatchException)
			{
				//Fire callback, if any.
				if (callbackState != null)
					callbackState.run();

				// An allocation mismatch is treated as final: the callback runs and no retry is
				// sent.
				return;
			}
			else //Unknown failure
			{
				if (LogDispatcher.isInfoEnabled())
				{
					LogDispatcher.info("Deallocate failed for {0}. {1}", new String[]{
						this.toString(), 
						e.getException().getMessage()});
				}

				if (callbackState != null)
					callbackState.run();

				return;
			}

			// Waits 20 ms before resending with the attempt incremented; as in the other handlers,
			// the cutoff at attempt 3 ends the retries.
			LoopThread.sleep(20);

			//send again
			this.deallocate(callbackState, e.getAttempt() + 1);		
		}
	}

	private void deallocateSuccess(ICESendRequestSuccessArgs e)
	{
		if (e.getDiscardedPacketCount() > 0)
		{
			if (LogDispatcher.isDebugEnabled())
			{
				LogDispatcher.debug("{0} packets discarded while deallocating {1}.", new String[]{IntegerStrings.integerToString(Integer.valueOf(e.getDiscardedPacketCount())), this.toString()});
			}
		}

		//invoke the deferred callback, if any
		final DeferredCall callbackState = (DeferredCall)e.getDynamicValue(_callbackStateKey);
		e.unsetDynamicValue(_callbackStateKey);

		if (callbackState != null)
		{
			callbackState.run();
		}
	}

    public TransportAddress getMappedAddress() { return _mappedAddress; }

    @Override
    public TransportAddress getServerAddress() { return _serverAddress; }

	public String getTurnPassword() { return _turnPassword; }

	public String getTurnRealm() { return _turnRealm; }

    public String getTurnUsername() { return _turnUsername; }
    
    public boolean needsRefresh()
    {
    	// Returns true once the current time is within 600000000 ticks of the expiry or past it,
    	// so a refresh can be sent before the allocation lapses.
    	return DateUtils.toTicks(DateUtils.now()) > DateUtils.toTicks(_expires) - 600000000L;
    }
    
	private void raiseCreatePermissionComplete(ICECreatePermissionArgs cpArgs)
	{
		// Each raise helper builds its event arguments only when the matching callback is set, so
		// all callbacks on the caller's arguments are optional.
		if (cpArgs.getOnComplete() != null)
		{
			ICECreatePermissionCompleteArgs cpcArgs = new ICECreatePermissionCompleteArgs();
			cpcArgs.setRemoteAddress(cpArgs.getRemoteAddress());
			// The caller's dynamic properties are passed through, so the handler can match the
			// event to the original request.
			cpcArgs.setDynamicProperties(cpArgs.getDynamicProperties());
			cpArgs.getOnComplete().invoke(cpcArgs);
		}
	}

	private void raiseCreatePermissionFailure(ICECreatePermissionArgs cpArgs, final Exception ex)
	{
		if (cpArgs.getOnFailure() != null)
		{
			ICECreatePermissionFailureArgs cpeArgs = new ICECreatePermissionFailureArgs();
			cpeArgs.setRemoteAddress(cpArgs.getRemoteAddress());
			cpeArgs.setDynamicProperties(cpArgs.getDynamicProperties());
			cpeArgs.setException(ex);
			cpArgs.getOnFailure().invoke(cpeArgs);
		}
	}

	private void raiseCreatePermissionSuccess(ICECreatePermissionArgs cpArgs)
	{
		if (cpArgs.getOnSuccess() != null)
		{
			ICECreatePermissionSuccessArgs cpeArgs = new ICECreatePermissionSuccessArgs();
			cpeArgs.setRemoteAddress(cpArgs.getRemoteAddress());
			cpeArgs.setDynamicProperties(cpArgs.getDynamicProperties());
			cpArgs.getOnSuccess().invoke(cpeArgs);
		}
	}

	/**
	 * Unlike the CreatePermission events, refresh events carry no remote address, only the dynamic
	 * properties.
	 */
	private void raiseRefreshComplete(final ICERefreshArgs refreshArgs)
	{
		if (refreshArgs.getOnComplete() != null)
		{
			ICERefreshCompleteArgs rcArgs = new ICERefreshCompleteArgs();
			rcArgs.setDynamicProperties(refreshArgs.getDynamicProperties());
			refreshArgs.getOnComplete().invoke(rcArgs);
		}
	}

	private void raiseRefreshFailure(ICERefreshArgs refreshArgs, final Exception ex)
	{
		if (refreshArgs.getOnFailure() != null)
		{
			ICERefreshFailureArgs rfArgs = new ICERefreshFailureArgs();
			rfArgs.setDynamicProperties(refreshArgs.getDynamicProperties());
			rfArgs.setException(ex);
			refreshArgs.getOnFailure().invoke(rfArgs);
		}
	}

	private void raiseRefreshSuccess(ICERefreshArgs refreshArgs)
	{
		if (refreshArgs.getOnSuccess() != null)
		{
			ICERefreshSuccessArgs rsArgs =  new ICERefreshSuccessArgs();
			rsArgs.setDynamicProperties(refreshArgs.getDynamicProperties());
			refreshArgs.getOnSuccess().invoke(rsArgs);
		}
	}

	/**
	 * Unlike deallocate, no lifetime attribute is set here, so the server chooses how far to
	 * extend the allocation.
	 */
	private void refresh(final ICERefreshArgs refreshArgs, int attempt) throws Exception {
		STUNRefreshRequest refreshRequest = new STUNRefreshRequest();
		STUNUsernameAttribute username = new STUNUsernameAttribute(this.getTurnUsername());
		refreshRequest.setUsername(username);
		STUNRealmAttribute realm = new STUNRealmAttribute(this.getTurnRealm());
		refreshRequest.setRealm(realm);
		STUNNonceAttribute nonce = new STUNNonceAttribute(_nonce);
		refreshRequest.setNonce(nonce);
		STUNMessageIntegrityAttribute mi = new STUNMessageIntegrityAttribute(
				STUN.createLongTermKey(this.getTurnUsername(),
						this.getTurnRealm(), this.getTurnPassword()));
		refreshRequest.setMessageIntegrity(mi);

		ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(refreshRequest, this.getServerAddress());
		sendRequestArgs.setAttempt(attempt);
		sendRequestArgs.setMaxAttempts(7);
		
		sendRequestArgs.setOnSuccess(new ConsumerChain<ICESendRequestSuccessArgs>() {
			@Override
			public void invoke(ICESendRequestSuccessArgs e) {
				try {
					ICEUdpRelayedCandidate.this.refreshSuccess(e);
				} catch (Exception ie) {
					// unexpected
				}
			}
		});

		sendRequestArgs.setOnFailure(new ConsumerChain<ICESendRequestFailureArgs>() {
			@Override
			public void invoke(ICESendRequestFailureArgs e) {
				try {
					ICEUdpRelayedCandidate.this.refreshFailure(e);
				} catch (Exception ie) {
					// unexpected
				}
			}
		});
		
		// The refresh arguments are stored under an instance key, so refreshSuccess and
		// refreshFailure can raise the caller's callbacks.
		sendRequestArgs.setDynamicValue(_refreshArgsKey, refreshArgs);

		super.getMessageBroker().sendRequest(sendRequestArgs);		
	}
	
    public void refresh(final ICERefreshArgs refreshArgs) throws Exception 
    {
    	this.refresh(refreshArgs, 0);
    }

	private void refreshFailure(ICESendRequestFailureArgs e) throws Exception
	{
		final ICERefreshArgs refreshArgs = (ICERefreshArgs)e.getDynamicValue(_refreshArgsKey);
		
		// This uses the same cutoff as CreatePermission: a failure carrying attempt 3 raises
		// failure and then completion, and no further requests are sent.
		if (e.getAttempt() >= 3)
		{
			raiseRefreshFailure(refreshArgs, new Exception(Strings.format("Refresh request failed for {0} after several attempts. {1}", this.toString(), e.getException().getMessage()), e.getException()));
			raiseRefreshComplete(refreshArgs);
		}
		else
		{
			//The nonce we have must have expired, we have been sent a new one, 
			//so try again.
			if (e.getException() instanceof STUNStaleNonceException)
			{
				STUNStaleNonceException nonceE = (STUNStaleNonceException)e.getException();
				// The new nonce is stored before the pause and resend, so the retried refresh
				// carries it.
				_nonce = nonceE.getNonce().getValue();
			}
			else if(e.getException() instanceof STUNServerErrorException)
			{
				//try again        			
			}
			else
			{
				//error another way
				raiseRefreshFailure(refreshArgs, new Exception(Strings.format("Refresh request failed for {0}. {1}", this.toString(), e.getException().getMessage()), e.getException()));
				raiseRefreshComplete(refreshArgs);
				return;
			}

			LoopThread.sleep(20);
			
			this.refresh(refreshArgs, e.getAttempt() +1);
		}
	}

	private void refreshSuccess(ICESendRequestSuccessArgs e)
	{
		if (e.getDiscardedPacketCount() > 0)
		{
			if (LogDispatcher.isDebugEnabled())
			{
				LogDispatcher.debug("{0} packets discarded while refreshing {1}.", new String[]{IntegerStrings.integerToString(Integer.valueOf(e.getDiscardedPacketCount())), this.toString()});
			}
		}

		//update our expiry date
		STUNLifetimeAttribute lifetime = e.getResponse().getLifetime();
		// Without a lifetime attribute in the response, the expiry stays unchanged and
		// needsRefresh keeps using the old value.
		if (lifetime != null)
		{
			if (LogDispatcher.isInfoEnabled())
			{
				LogDispatcher.info("Allocation extended by {0} seconds for {1}.", new String[]{IntegerStrings.integerToString(Integer.valueOf(lifetime.getLifetime())), this.toString()});
			}
			// For example, a granted lifetime of 600 moves the expiry to ten minutes from now.
			_expires = DateUtils.addSeconds(DateUtils.now(), lifetime.getLifetime());
		}
		
		//success and complete callbacks
		final ICERefreshArgs refreshArgs = (ICERefreshArgs)e.getDynamicValue(_refreshArgsKey);

		raiseRefreshSuccess(refreshArgs);
		raiseRefreshComplete(refreshArgs);
	}
	
    /**
     * The setters are private and called only from the constructor, so the addresses and TURN
     * credentials stay fixed for the candidate's lifetime.
     */
    private void setMappedAddress(TransportAddress mappedAddress) { _mappedAddress = mappedAddress; }

    private void setServerAddress(TransportAddress serverAddress) { _serverAddress = serverAddress; }

	private void setTurnPassword(String turnPassword) { _turnPassword = turnPassword; }

	private void setTurnRealm(String turnRealm) { _turnRealm = turnRealm; }

    private void setTurnUsername(String turnUsername) { _turnUsername = turnUsername; }
}
