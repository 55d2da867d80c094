package fm.icelink;

import app.chat.LoopThread;
import app.chat.ConsumerChain;
import app.chat.DateUtils;
import app.chat.DeferredCall;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.SafeCast;
import app.chat.Strings;

/**
 * Pairs one local and one remote candidate and owns the keepalive task for that pair. For relayed
 * local candidates the task also refreshes the allocation and renews the permission on the TURN
 * server.
 */
class ICECandidatePair
{

//-- Fields -------------------------------------

    /**  Type preference used for the priority attribute of binding requests. */
    private static byte _peerReflexiveTypePreference = 110;

    /**
     *  The length of time since the last data was sent
     *  (in ms) before sending a keepalive packet.
     */
    private int _keepAliveInterval;

    /**
     *  The length of time before refreshing the relayed candidate
     *  (in keepalives).
     */
    private int _refreshEvery;

    /**
     *  Allows thread-safe access to _needsKeepAlive and
     *  the keepalive state.
     */
    private Object _keepAliveLock = new Object();

    /**
     *  Indicates if data has been sent since the keepalive
     *  time period.
     */
    private boolean _needsKeepAlive = true;

    /**
     *  Callback function to call when stopping the keepalive
     *  thread.
     */
    private DeferredCall _stopKeepAliveCallbackState;

    /**
     *  The thread used to keep pairs alive.
     */
    private LoopThread _keepAliveThread;

    /**
     *  Indicates if the keep-alive task should continue running.
     */
    private volatile boolean _keepAliveActive;

    /**
     *  Timestamp of when permissions expire on a TURN server.
     */
    private long _permissionExpiresTimestamp;


    /**
     *  Reference to the corresponding local candidate.
     */
    private ICECandidate _localCandidate;

    /**
     *  Gets the local candidate.
     *
     *  @return
     *  The local candidate.
     */
    public ICECandidate getLocalCandidate()
    {
        return _localCandidate;
    }

    public void setLocalCandidate(ICECandidate value)
    {
        _localCandidate = value;
    }


    /**
     *  Indicates that the peer has nominated this candidate pair.
     */
    private boolean _nominated;

    /**
     *  Gets the nominated status.
     *
     *  @return
     *  Indicates whether the peer has nominated this
     *  candidate pair.
     */
    public boolean getNominated()
    {
        return _nominated;
    }

    /**
     *  Sets the nominated status.
     *
     *  @param value
     *  Indicates whether this candidate pair has been
     *  nominated by the peer.
     */
    public void setNominated(boolean value)
    {
        _nominated = value;
    }


    /**
     *  The priority for this pair.
     */
    private long _priority;

    /**
     *  Gets the priority.
     *
     *  @return
     *  The priority.
     */
    public long getPriority()
    {
        return _priority;
    }

    /**
     *  Sets the priority.
     *
     *  @param value
     *  The priority.
     */
    public void setPriority(long value)
    {
        _priority = value;
    }


    /**
     *  Reference to the corresponding remote candidate.
     */
    private ICECandidate _remoteCandidate;

    /**
     *  Gets the remote candidate.
     *
     *  @return
     *  The remote candidate.
     */
    public ICECandidate getRemoteCandidate()
    {
        return _remoteCandidate;
    }

    /**
     *  Sets the remote candidate.
     *
     *  @param value
     *  The remote candidate.
     */
    public void setRemoteCandidate(ICECandidate value)
    {
        _remoteCandidate = value;
    }


    /**
     *  State of the candidate pair.
     */
    private ICECandidatePairState _state;

    /**
     *  Gets the state of the candidate pair.
     *
     *  @return
     *  The state of the candidate pair.
     */
    public ICECandidatePairState getState()
    {
        return _state;
    }

    /**
     *  Sets the state of the candidate pair.
     *
     *  @param value
     *  The state of the candidate pair.
     */
    public void setState(ICECandidatePairState value)
    {
        _state = value;
    }


    /**
     *  The valid pair.
     */
    private ICECandidatePair _validPair;

    /**
     *  Gets the valid pair for this candidate pair.
     *
     *  @return
     *  The valid pair for this candidate pair.
     */
    public ICECandidatePair getValidPair()
    {
        return _validPair;
    }

    /**
     *  Sets the valid pair for this candidate pair.
     *
     *  @param value
     *  The valid pair for this candidate pair.
     */
    public void setValidPair(ICECandidatePair value)
    {
        _validPair = value;
    }


    /**
     *  Indicates if an incoming STUN connectivity check request includes the use-candidate attribute.
     */
    private boolean _useCandidateReceived;

    /**
     *  Gets a value indicating if an incoming STUN connectivity check request includes the use-candidate attribute.
     *
     *  @return
     *  A value indicating if an incoming STUN connectivity
     *  check request includes the use-candidate attribute.
     */
    public boolean getUseCandidateReceived()
    {
        return _useCandidateReceived;
    }

    /**
     *  Sets a value indicating if an incoming STUN connectivity check request includes the use-candidate attribute.
     *
     *  @param value
     *  A value indicating if an incoming STUN
     *  connectivity check request includes the
     *  use-candidate attribute.
     */
    public void setUseCandidateReceived(boolean value)
    {
        _useCandidateReceived = value;
    }


    /**
     *  Indicates if this candidate pair is a valid pair.
     */
    private boolean _valid;

    /**
     *  Gets a value indicating if this candidate pair is a valid pair.
     *
     *  @return
     *  A value indicating if this candidate pair is a valid pair.
     */
    public boolean getValid()
    {
        return _valid;
    }

    /**
     *  Sets a value indicating if this candidate pair is a valid pair.
     *
     *  @param value
     *  A value indicating if this candidate pair
     *  is a valid pair.
     */
    public void setValid(boolean value)
    {
        _valid = value;
    }


//-- Constructors -------------------------------

    /**
     *  Creates a pair of candidates.
     *
     *  @param localCandidate
     *  The local candidate.
     *  @param remoteCandidate
     *  The remote candidate.
     */
    public ICECandidatePair(ICECandidate localCandidate, ICECandidate remoteCandidate)
    {
        setLocalCandidate(localCandidate);
        setRemoteCandidate(remoteCandidate);
    }


//-- Methods ------------------------------------

    public void assignPriority(ICEAgentRole role)
    {
        long maxValue;
        long minValue;
        boolean oneAdj;

        // Null-safe role test. Controlling puts the local priority in maxValue, otherwise the
        // remote one.
        if (role == null ? role == ICEAgentRole.Controlling : role.equals(ICEAgentRole.Controlling))
        {
            maxValue = getLocalCandidate().getPriority();
            minValue = getRemoteCandidate().getPriority();
        }
        else
        {
            maxValue = getRemoteCandidate().getPriority();
            minValue = getLocalCandidate().getPriority();
        }

        if (maxValue > minValue) { oneAdj = true; } else { oneAdj = false; }

        // Pair priority is 2^32 * min + 2 * max, plus 1 when the controlling side's priority is
        // higher. Example: controlling 100 and controlled 50 give 214748364800 + 200 + 1 =
        // 214748365001. This fits in a long only while both candidate priorities stay below 2^31.
        setPriority((4294967296L * MathUtil.min(maxValue, minValue)) + (2 * MathUtil.max(maxValue, minValue)) + (oneAdj ? 1 : 0));
    }

    public STUNBindingRequest createBindingRequest()
    {
        STUNBindingRequest result = new STUNBindingRequest();
        // The username is the remote candidate's username, a colon, then the local candidate's
        // username.
        result.setUsername(new STUNUsernameAttribute(Strings.format("{0}:{1}", getRemoteCandidate().getUsername(), getLocalCandidate().getUsername())));

        ICEAgentRole role = getLocalCandidate().getRole();
        // The controlling side adds USE-CANDIDATE to every request it builds, including each
        // keepalive sent by keepAliveLoop. The controlled side sends only its tie-breaker.
        if (role == null ? role == ICEAgentRole.Controlling : role.equals(ICEAgentRole.Controlling))
        {
            result.setIceControlling(new STUNIceControllingAttribute(getLocalCandidate().getTieBreaker()));
            result.setUseCandidate(new STUNUseCandidateAttribute());
        }
        else
        {
            result.setIceControlled(new STUNIceControlledAttribute(getLocalCandidate().getTieBreaker()));
        }

        // The priority attribute always uses the peer-reflexive type preference (110), whatever
        // the local candidate's type. The cast means the local candidate must be an
        // ICEUdpCandidate, or this throws.
        result.setPriority(new STUNPriorityAttribute(ICECandidate.calculatePriority(_peerReflexiveTypePreference, ((ICEUdpCandidate)getLocalCandidate()).getMessageBroker().getLocalPreference(), getLocalCandidate().getComponentId())));
        // Integrity is keyed with the remote candidate's password. The fingerprint attribute is
        // set after it.
        result.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createShortTermKey(getRemoteCandidate().getPassword())));
        result.setFingerprint(new STUNFingerprintAttribute());

        return result;
    }

    /**
     * Failures are reported only while keepalive is still active and the local candidate is not
     * closing. A failure that arrives during shutdown is dropped without logging or raising
     * onRelayFailure.
     */
    private void createPermissionFailure(ICECreatePermissionFailureArgs args)
    {
        if (_keepAliveActive && !getLocalCandidate().getClosing())
        {
            if (LogDispatcher.isErrorEnabled())
            {
                LogDispatcher.error(Strings.format("Could not extend {0} | {1} permission for stream {2}.", new Object[] { getLocalCandidate().toString(), getRemoteCandidate().toString(), IntegerStrings.integerToString(getLocalCandidate().getMediaStreamIndex()) }), args.getException());
            }
            getLocalCandidate().getOnRelayFailure().invoke(this);
        }
    }

    /**
     * A successful permission moves the expiry five minutes past now, so permissionIsExpiring
     * stays false for about four minutes.
     */
    private void createPermissionSuccess(ICECreatePermissionSuccessArgs args)
    {
        updatePermissionExpiresTimestamp();
        if (LogDispatcher.isEnabled())
        {
            LogDispatcher.info("Extended {0} | {1} permission for stream {2}.", new String[] { getLocalCandidate().toString(), getRemoteCandidate().toString(), IntegerStrings.integerToString(getLocalCandidate().getMediaStreamIndex()) });
        }
    }

    /**
     *  Determines whether the specified ICECandidatePair is equal
     *  to this ICECandidatePair.
     *
     *  @param obj
     *  The ICECandidatePair to compare with this ICECandidatePair.
     *
     *  @return
     *  true if the specified ICECandidatePair is equal to this
     *  ICECandidatePair; otherwise, false.
     */
    @Override
    public boolean equals(Object obj)
    {
        ICECandidatePair castObj = SafeCast.castOrNull(obj, ICECandidatePair.class);
        if (castObj == null)
        {
            return false;
        }

        // Pairs are equal when both their local and their remote candidates are equal. Both
        // candidates of this pair and of obj must be non-null.
        return (castObj.getLocalCandidate().equals(getLocalCandidate()) && castObj.getRemoteCandidate().equals(getRemoteCandidate()));
    }

    /**
     *  Gets the foundation so pairs may be grouped.
     *
     *  @return
     *  The foundation so pairs may be grouped.
     */
    public String getFoundation()
    {
        // Foundations are joined with no separator.
        return Strings.concat(getLocalCandidate().getFoundation(), getRemoteCandidate().getFoundation());
    }

    // returns the current time in milliseconds
    private long getTimestamp()
    {
        // Ticks divided by 10000 give milliseconds when a tick is 100 ns. Example: 10000 ticks is
        // 1 ms.
        return DateUtils.toTicks(DateUtils.now()) / 10000;
    }

    /**
     *  Serves as a hash function for a particular type.
     *
     *  @return
     *  A hash code for the current object.
     */
    @Override
    public int hashCode()
    {
        return java.util.Objects.hash(getLocalCandidate(), getRemoteCandidate());
    }

    /**
     * Runs on the keepalive thread until stopKeepAlive clears _keepAliveActive. Each pass sends
     * one binding request, then sleeps _keepAliveInterval. The request goes out on every pass,
     * because _needsKeepAlive only decides whether the pass is logged.
     */
    private void keepAliveLoop(LoopThread asyncTask) throws Exception
    {
        int refreshCount = 0;

        // The candidate type is checked once, so the relay branches below and the cleanup always
        // agree.
        boolean isRelayCandidate = getLocalCandidate() instanceof ICEUdpRelayedCandidate;

        while (_keepAliveActive)
        {
            asyncTask.begin();

            STUNBindingRequest request = createBindingRequest();

            // log only when no data was sent since the last keepalive
            if (_needsKeepAlive)
            {
                LogDispatcher.info("Keeping {0} alive for {1} stream.", new String[] { toString(), getLocalCandidate().getSdpMediaType() });
            }

            TransportAddress turnRelay = null;

            if (isRelayCandidate)
            {
                turnRelay = ((ICEUdpRelayedCandidate)getLocalCandidate()).getServerAddress();
            }

            // send keep-alive
            ICESendRequestArgs args = new ICESendRequestArgs(request, getRemoteCandidate());
            args.setTurnRelay(turnRelay);
            // The broker may try the request up to 3 times. No response is awaited here, so the
            // loop keeps its pace.
            args.setMaxAttempts(3);
            ((ICEUdpCandidate)getLocalCandidate()).getMessageBroker().sendRequest(args);

            // check if this TURN allocation needs to be refreshed
            if (isRelayCandidate)
            {
                // With the start values (_refreshEvery 15 and a 1000 ms interval), relay
                // maintenance runs on every 15th pass, about every 15 s plus send time.
                refreshCount++;

                // refresh
                if (refreshCount == _refreshEvery)
                {
                    // reset
                    refreshCount = 0;

                    ICEUdpRelayedCandidate localRelayCandidate = (ICEUdpRelayedCandidate)getLocalCandidate();

                    // refresh
                    if (localRelayCandidate.needsRefresh())
                    {
                        if (LogDispatcher.isEnabled())
                        {
                            LogDispatcher.info("Refreshing {0} for stream {1}...", new String[] { getLocalCandidate().toString(), IntegerStrings.integerToString(getLocalCandidate().getMediaStreamIndex()) });
                        }
                        // create the args
                        ICERefreshArgs refreshArgs = new ICERefreshArgs();
                        // The anonymous callbacks call back into this pair. Any exception they
                        // throw is swallowed, so a failing handler cannot stop the refresh.
                        ICECandidatePair refreshOwner = ICECandidatePair.this;
                        refreshArgs.setOnFailure(new ConsumerChain<ICERefreshFailureArgs>()
                    	{
                            @Override
                            public void invoke(ICERefreshFailureArgs args)
                            {
                                try
                                {
                                    refreshOwner.refreshFailure(args);
                                }
                                catch (Exception ex) {}
                            }
                        });
                        refreshArgs.setOnSuccess(new ConsumerChain<ICERefreshSuccessArgs>()
                    	{
                            @Override
                            public void invoke(ICERefreshSuccessArgs args)
                            {
                                try
                                {
                                    refreshOwner.refreshSuccess(args);
                                }
                                catch (Exception ex) {}
                            }
                        });

                        // refresh the allocation
                        localRelayCandidate.refresh(refreshArgs);
                    }

                    // extend the permission if it's expiring
                    if (permissionIsExpiring())
                    {
                        if (LogDispatcher.isEnabled())
                        {
                            LogDispatcher.info("Extending {0} | {1} permission for stream {2}...", new String[] { getLocalCandidate().toString(), getRemoteCandidate().toString(), IntegerStrings.integerToString(getLocalCandidate().getMediaStreamIndex()) });
                        }
                        // create the args
                        ICECreatePermissionArgs createPermissionArgs = new ICECreatePermissionArgs(getRemoteCandidate());
        	            ICECandidatePair permissionOwner = ICECandidatePair.this;
                        createPermissionArgs.setOnFailure(new ConsumerChain<ICECreatePermissionFailureArgs>()
                        {
                            @Override
                            public void invoke(ICECreatePermissionFailureArgs args)
                            {
                                try
                                {
                                    permissionOwner.createPermissionFailure(args);
                                }
                                catch (Exception ex) {}
                            }
                        });
                        createPermissionArgs.setOnSuccess(new ConsumerChain<ICECreatePermissionSuccessArgs>()
                    	{
                            @Override
                            public void invoke(ICECreatePermissionSuccessArgs args)
                            {
                                try
                                {
                                    permissionOwner.createPermissionSuccess(args);
                                }
                                catch (Exception ex) {}
                            }
                        });

                        // extend the permission
                        localRelayCandidate.createPermission(createPermissionArgs);
                    }
                }
            }

            // reset for next keepalive
            // this helps determine if keepalive is necessary in the future
            _needsKeepAlive = true;

            // The sleep comes after the send, so the first keepalive goes out as soon as the
            // thread starts.
            LoopThread.sleep(_keepAliveInterval);

            asyncTask.end();
        }

        // do clean up
        DeferredCall callbackState;
        synchronized (_keepAliveLock)
        {
            callbackState = _stopKeepAliveCallbackState;
            _stopKeepAliveCallbackState = null;
        }

        if (isRelayCandidate)
        {
            ((ICEUdpRelayedCandidate)getLocalCandidate()).deallocate(callbackState);
        }
        else
        {
            if (callbackState != null)
            {
                callbackState.run();
            }
        }
    }

    /**
     * Marks that data was sent, so the next keepalive pass skips its log line.
     */
    public void notifyDataSent()
    {
        synchronized (_keepAliveLock)
        {
            _needsKeepAlive = false;
        }
    }

    /**
     *  Checks whether the permission on the TURN server
     *  expires within the next minute.
     *
     *  @return
     *  Indicates whether permission expires in the next
     *  minute.
     */
    private boolean permissionIsExpiring()
    {
        // Example: expiry at 300000 ms gives a threshold of 240000. At 250000 ms this returns
        // true.
        long renewThreshold = _permissionExpiresTimestamp - 60000; // one minute before the permission is set to expire
        return (getTimestamp() > renewThreshold);
    }

    private void refreshFailure(ICERefreshFailureArgs args)
    {
        // Same guard as createPermissionFailure: refresh failures during shutdown are not
        // reported.
        if (_keepAliveActive && !getLocalCandidate().getClosing())
        {
            if (LogDispatcher.isErrorEnabled())
            {
                LogDispatcher.error(Strings.format("Could not refresh {0} for stream {1}.", getLocalCandidate().toString(), IntegerStrings.integerToString(getLocalCandidate().getMediaStreamIndex())), args.getException());
            }
            getLocalCandidate().getOnRelayFailure().invoke(this);
        }
    }

    private void refreshSuccess(ICERefreshSuccessArgs args)
    {
        if (LogDispatcher.isEnabled())
        {
            LogDispatcher.info("Refreshed {0} for stream {1}.", new String[] { getLocalCandidate().toString(), IntegerStrings.integerToString(getLocalCandidate().getMediaStreamIndex()) });
        }
    }

    /**
     * Returns false, without touching the running task, when keepalive is already active or the
     * local candidate disables the thread. Otherwise it resets all keepalive state and starts a
     * daemon thread, which does not keep the JVM running. An exception thrown by the loop is
     * logged, ends keepalive and runs the stop callback, if one was set.
     */
    public boolean startKeepAlive()
    {
        synchronized (_keepAliveLock)
        {
            if (_keepAliveActive || getLocalCandidate().getDisableKeepAliveThread())
            {
                return false;
            }

            _keepAliveActive = true;
            _keepAliveInterval = 1000;
            _needsKeepAlive = true;
            _refreshEvery = 15;
            _permissionExpiresTimestamp = 0;
            _stopKeepAliveCallbackState = null;

            ICECandidatePair owner = this;
            _keepAliveThread = new LoopThread(new ConsumerChain<LoopThread>()
    		{
                @Override
                public void invoke(LoopThread p1)
                {
                    try
                    {
                        owner.keepAliveLoop(p1);
                    }
                    catch (Exception ex)
                    {
                        LogDispatcher.error("Keepalive stopped.", ex);
                        DeferredCall callbackState;
                        synchronized (owner._keepAliveLock)
                        {
                            owner._keepAliveActive = false;
                            callbackState = owner._stopKeepAliveCallbackState;
                            owner._stopKeepAliveCallbackState = null;
                        }
                        if (callbackState != null)
                        {
                            callbackState.run();
                        }
                    }
                }
            });
            _keepAliveThread.setDaemon(true);
            _keepAliveThread.start();
        }

        return true;
    }

    /**
     * If keepalive is active, the callback runs on the keepalive thread once the current pass
     * ends, and this returns true. Otherwise the callback runs right here, outside the lock, and
     * this returns false.
     */
    public boolean stopKeepAlive(DeferredCall callbackState)
    {
        synchronized (_keepAliveLock)
        {
            if (_keepAliveActive)
            {
                _stopKeepAliveCallbackState = callbackState;
                _keepAliveActive = false;

                return true;
            }
        }

        if (callbackState != null)
        {
            callbackState.run();
        }

        return false;
    }

    /**
     *  Generates a user-friendly string representation of this
     *  object.
     *
     *  @return
     *  A user-friendly string representation of this object.
     */
    @Override
    public String toString()
    {
        String result = null;

        try
        {
            // If a candidate's toString throws, the pair falls back to address:port for each side.
            result = Strings.format("{0} | {1}", getLocalCandidate().toString(), getRemoteCandidate().toString());
        }
        catch (Exception ex)
        {
            result = Strings.format("{0}:{1} | {2}:{3}", new Object[] { getLocalCandidate().getIPAddress(), IntegerStrings.integerToString(getLocalCandidate().getPort()), getRemoteCandidate().getIPAddress(), IntegerStrings.integerToString(getRemoteCandidate().getPort()) });
        }

        return result;
    }

    private void updatePermissionExpiresTimestamp()
    {
        // The permission lifetime is counted from when renewal succeeded, not from when it was
        // requested.
        _permissionExpiresTimestamp = getTimestamp() + (5 * 60000); // 5 minutes
    }

}
