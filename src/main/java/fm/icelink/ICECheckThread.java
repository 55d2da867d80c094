package fm.icelink;

import app.chat.LoopThread;
import app.chat.ConsumerChain;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.MulticastAction;
import app.chat.MulticastFunction;

/**
 * Represents a checking thread.
 */
class ICECheckThread {

	/**
	 * Candidate pair dynamic value key.
	 */
	private String _candidatePairKey = "fm.icelink.checkthread.candidatepair";

	/**
	 * Role.
	 */
	private ICEAgentRole _role;

	/**
	 * Running.
	 */
	private volatile boolean _running = false;

	/**
	 * Checking thread.
	 */
	private LoopThread _thread;

	/**
	 * Function to get waiting candidate pair.
	 */
	private MulticastFunction<ICECandidatePair> _getWaitingCandidatePair;

	/**
	 * Action to conclude processing.
	 */
	private MulticastAction _concludeProcessing;

	/**
	 * Gets whether the thread is running.
	 * @return Whether the thread is running.
	 */
	public boolean getIsRunning() {
		// Volatile, so a stop() call from another thread is seen by the loop on its next pass.
		return _running;
	}

	/**
	 * Initializes a new check thread.
	 * @param role Role.
	 * @param getWaitingCandidatePair Function to get waiting candidate pair.
	 * @param concludeProcessing Action to conclude processing.
	 */
	public ICECheckThread(ICEAgentRole role, MulticastFunction<ICECandidatePair> getWaitingCandidatePair, MulticastAction concludeProcessing) {

		// The role may be null. In that case sendRequestSuccess never nominates a pair, because
		// both nomination branches require a non-null role.
		_role = role;
		_getWaitingCandidatePair = getWaitingCandidatePair;
		_concludeProcessing = concludeProcessing;
	}

	/**
	 * Starts the thread.
	 */
	public void start() {

		// Ensure that the thread isn't already running.
		if (!_running) {

			// Set before the task is created, so the loop's first test of _running already sees
			// true.
			_running = true;

			final ICECheckThread checkThread = this;
			_thread = new LoopThread(new ConsumerChain<LoopThread> () {
                public void invoke(LoopThread thread) {
					// An exception thrown out of loop ends this task. It is logged and _running
					// is cleared, so start() can run the thread again.
					try { checkThread.loop(thread); } catch (Exception ex) {
						checkThread._running = false;
						LogDispatcher.warn("Check thread stopped. {0}", new String[] { ex.toString() });
					}
				}
			});
			_thread.setDaemon(true);
			_thread.start();

		}
	}

	/**
	 * Stops the thread.
	 */
	public void stop() {

		// Stop the thread.
		_running = false;
	}

	/**
	 * Loop.
	 * @param thread Thread.
	 * @throws Exception If an error occurs.
	 */
	private void loop(LoopThread thread) throws Exception {

		// Enter the loop.
		while (_running) {

			// Begin iteration.
			thread.begin();

			// Get the next candidate pair to check.
			ICECandidatePair candidatePair = _getWaitingCandidatePair.invoke();
			// Null means no pair is waiting, so the pass only sleeps. At most one pair is started
			// per pass, so the 20 ms sleep limits new checks to about 50 per second (1000 / 20).
			if (candidatePair != null) {

				// Update the state.
				candidatePair.setState(ICECandidatePairState.InProgress);

				// If relayed, create permission.
				if (candidatePair.getLocalCandidate() instanceof ICEUdpRelayedCandidate) {

					// A relayed local candidate first needs a permission for the remote address.
					// The check is only sent from createPermissionSuccess, never directly here.
					ICEUdpRelayedCandidate localCandidate = (ICEUdpRelayedCandidate)candidatePair.getLocalCandidate();

					ICECreatePermissionArgs args = new ICECreatePermissionArgs(candidatePair.getRemoteCandidate());
					final ICECheckThread checkThread = this;
					args.setOnSuccess(new ConsumerChain<ICECreatePermissionSuccessArgs>() {
						public void invoke(ICECreatePermissionSuccessArgs value) {
							try { checkThread.createPermissionSuccess(value); } catch (Exception ex) { }
						}
					});
					args.setOnFailure(new ConsumerChain<ICECreatePermissionFailureArgs>() {
						public void invoke(ICECreatePermissionFailureArgs value) {
							try { checkThread.createPermissionFailure(value); } catch (Exception ex) { }
						}
					});
					// The pair travels inside the args under _candidatePairKey, so the callbacks
					// can recover it. Each callback removes it again after reading it.
					args.setDynamicValue(_candidatePairKey, candidatePair);
					localCandidate.createPermission(args);

				} else {

					// Check the candidate pair.
					checkCandidatePair(candidatePair, 0);

				}
			}

			// Wait for a bit.
			LoopThread.sleep(20);

			// End iteration.
			thread.end();

		}

	}

	/**
	 * Create permission failure.
	 */
	private void createPermissionFailure(ICECreatePermissionFailureArgs args) {

		// Removed right after reading, so the args no longer hold the pair.
		ICECandidatePair candidatePair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
		args.unsetDynamicValue(_candidatePairKey);

		// Log the failure.
		if (LogDispatcher.isWarnEnabled()) {
			// A permission failure marks the pair Failed, with no retry.
			LogDispatcher.warn(
				"Check failed from {0} to {1} for {2} stream - could not create permission. {3}",
				new String[] {
					candidatePair.getLocalCandidate().toString(),
					candidatePair.getRemoteCandidate().toString(),
					candidatePair.getLocalCandidate().getSdpMediaType(),
					args.getException().getMessage()
				}
			);
		}

		// Update the state.
		candidatePair.setState(ICECandidatePairState.Failed);

	}

	/**
	 * Create permission success.
	 */
	private void createPermissionSuccess(ICECreatePermissionSuccessArgs args) throws Exception {

		ICECandidatePair candidatePair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
		args.unsetDynamicValue(_candidatePairKey);

		// Check the candidate pair.
		checkCandidatePair(candidatePair, 0);

	}

	/**
	 * Checks a candidate.
	 * @param candidatePair Candidate pair to check.
	 * @param retryCount Retry count.
	 */
	private void checkCandidatePair(ICECandidatePair candidatePair, int retryCount) throws Exception {

		// Create a binding request.
		STUNBindingRequest bindingRequest = candidatePair.createBindingRequest();

		// Define the server address.
		TransportAddress serverAddress = null;
		// Only relayed local candidates supply a relay server address. For every other candidate
		// it stays null.
		if (candidatePair.getLocalCandidate() instanceof ICEUdpRelayedCandidate) {
			ICEUdpRelayedCandidate absLocalCandidate = (ICEUdpRelayedCandidate)candidatePair.getLocalCandidate();
			serverAddress = absLocalCandidate.getServerAddress();
		}

		ICESendRequestArgs args = new ICESendRequestArgs(bindingRequest, candidatePair.getRemoteCandidate());
		// The attempt number is carried in the args so sendRequestFailure can resend with attempt
		// + 1.
		args.setAttempt(retryCount);
		args.setTurnRelay(serverAddress);
		final ICECheckThread checkThread = this;
		args.setOnBeforeSend(new ConsumerChain<ICESendRequestBeforeSendArgs>() {
            public void invoke(ICESendRequestBeforeSendArgs value) {
                try { checkThread.sendRequestBeforeSend(value); } catch (Exception ex) { }
            }
        });
		args.setOnFailure(new ConsumerChain<ICESendRequestFailureArgs>() {
            public void invoke(ICESendRequestFailureArgs value) {
                try { checkThread.sendRequestFailure(value); } catch (Exception ex) { }
            }
        });
		args.setOnSuccess(new ConsumerChain<ICESendRequestSuccessArgs>() {
            public void invoke(ICESendRequestSuccessArgs value) {
                try { checkThread.sendRequestSuccess(value); } catch (Exception ex) { }
            }
        });
		// The next line casts the local candidate to ICEUdpCandidate, so any other candidate type
		// would raise a ClassCastException there.
		args.setDynamicValue(_candidatePairKey, candidatePair);
		((ICEUdpCandidate)candidatePair.getLocalCandidate()).getMessageBroker().sendRequest(args);

	}

	/**
	 * Send request before send.
	 */
	private void sendRequestBeforeSend(ICESendRequestBeforeSendArgs args) {

		// If the thread is stopped, cancel the send.
		if (!_running) {
			// Once stop() has run, any send reaching this point is cancelled, and the pair
			// reference is dropped with it.
			args.unsetDynamicValue(_candidatePairKey);
			args.setCancel(true);
		}

	}

	/**
	 * Send request failure.
	 */
	private void sendRequestFailure(ICESendRequestFailureArgs args) throws Exception {

		ICECandidatePair candidatePair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
		args.unsetDynamicValue(_candidatePairKey);

		// An exception that is not a STUNException leaves this false, so the pair goes straight to
		// Failed.
		boolean isFatalError = false;
		if (args.getException() instanceof STUNException) {

			// Get the error code.
			int errorCode;
			// An unknown error code carries its own number. A known code is looked up from the
			// exception's class.
			if (args.getException() instanceof STUNUnknownErrorCodeException) {
				STUNUnknownErrorCodeException e = (STUNUnknownErrorCodeException)args.getException();
				errorCode = e.getErrorCode();
			} else {
				errorCode = STUNException.getCode(args.getException().getClass());
			}

			// Determine if the check should be retried.
			switch (errorCode) {
				// Despite the name, a true isFatalError means the check is retried. Only these
				// five codes are retried.
				case 401:
				case 430:
				case 431:
				case 432:
				case 500:
					isFatalError = true;
					break;
				default:
					isFatalError = false;
					break;
			}

		}
		// Each retry resends with the attempt number one higher: 0, then 1, then 2. This method
		// passes the count on and applies no upper limit itself.
		if (isFatalError) {

			// Log the retry.
			LogDispatcher.debug(
				"Retrying check from {0} to {1} for {2} stream. {3}",
				new String[] {
					candidatePair.getLocalCandidate().toString(),
					candidatePair.getRemoteCandidate().toString(),
					candidatePair.getLocalCandidate().getSdpMediaType(),
					args.getException().getMessage()
				}
			);

			// Increment the attempt.
			int retryCount = args.getAttempt() + 1;

			// Check the candidate pair.
			checkCandidatePair(candidatePair, retryCount);

		} else {

			// Update the state.
			candidatePair.setState(ICECandidatePairState.Failed);

		}
	}

	/**
	 * Send request success.
	 * @param args Send request success arguments.
	 */
	private void sendRequestSuccess(ICESendRequestSuccessArgs args) {

		// Removed right after reading, so the args no longer hold the pair.
		ICECandidatePair candidatePair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
		args.unsetDynamicValue(_candidatePairKey);

		// Log a warning if packets were discarded.
		if (args.getDiscardedPacketCount() > 0) {
			if (LogDispatcher.isWarnEnabled()) {
				LogDispatcher.warn(
					"{0} packets discarded from {1} to {2} for {3} stream.",
					new String[] {
						IntegerStrings.integerToString(args.getDiscardedPacketCount()),
						candidatePair.getRemoteCandidate().toString(),
						candidatePair.getLocalCandidate().toString(),
						candidatePair.getLocalCandidate().getSdpMediaType()
					}
				);
			}
		}

		// Check if addresses did not match.
		String ipAddress = args.getRemoteAddress().getIPAddress();
		// Compares in a null-aware way. Two null addresses count as a match.
		boolean ipAddressMatches = (ipAddress == null)
			? ipAddress == candidatePair.getRemoteCandidate().getIPAddress()
			: ipAddress.equals(candidatePair.getRemoteCandidate().getIPAddress());
		// The response must come from exactly the IP and port that were checked. Anything else
		// marks the pair Failed.
		if (!ipAddressMatches || args.getRemoteAddress().getPort() != candidatePair.getRemoteCandidate().getPort()) {

			// Update the state.
			candidatePair.setState(ICECandidatePairState.Failed);

		} else {

			// Check message integrity.
			STUNMessageIntegrityAttribute messageIntegrity = args.getResponse().getMessageIntegrity();
			// A response without message integrity marks the pair Failed.
			if (messageIntegrity == null) {

				// Log the failure.
				if (LogDispatcher.isDebugEnabled()) {
					LogDispatcher.debug(
						"Check discarded from {0} to {1} for {2} stream. Message integrity not found.",
						new String[] {
							candidatePair.getLocalCandidate().toString(),
							candidatePair.getRemoteCandidate().toString(),
							candidatePair.getLocalCandidate().getSdpMediaType()
						}
					);
				}

				// Update the state.
				candidatePair.setState(ICECandidatePairState.Failed);

			} else if (!messageIntegrity.isValid(STUN.createShortTermKey(candidatePair.getRemoteCandidate().getPassword()))) {

				// Log the failure.
				if (LogDispatcher.isDebugEnabled()) {
					// Reached when the integrity does not validate against the short-term key
					// built from the remote candidate's password.
					LogDispatcher.debug(
						"Check discarded from {0} to {1} for {2} stream. Message integrity check failed.",
						new String[] {
							candidatePair.getLocalCandidate().toString(),
							candidatePair.getRemoteCandidate().toString(),
							candidatePair.getLocalCandidate().getSdpMediaType()
						}
					);
				}

				// Update the state.
				candidatePair.setState(ICECandidatePairState.Failed);

			} else {

				// Check XOR-mapped-address.
				STUNXorMappedAddressAttribute xorMappedAddress = args.getResponse().getXorMappedAddress();
				if (xorMappedAddress == null) {

					// Log the failure.
					if (LogDispatcher.isDebugEnabled()) {
						LogDispatcher.debug(
							"Check discarded from {0} to {1} for {2} stream. XOR-mapped address not found.",
							new String[] {
								candidatePair.getLocalCandidate().toString(),
								candidatePair.getRemoteCandidate().toString(),
								candidatePair.getLocalCandidate().getSdpMediaType()
							}
						);
					}

					// Update the state.
					candidatePair.setState(ICECandidatePairState.Failed);

				} else {

					// Find or create a new local candidate.
					ICECandidate localCandidate = (ICECandidate)candidatePair.getLocalCandidate().getFindMatchingLocalCandidate().invoke(xorMappedAddress.getIPAddress(), xorMappedAddress.getPort());
					// No known local candidate matches the XOR-mapped address, so a peer reflexive
					// candidate is learned. Its base is the candidate the check was sent from.
					if (localCandidate == null) {
						ICEUdpCandidate absLocalCandidate = (ICEUdpCandidate)candidatePair.getLocalCandidate();
						ICEUdpPeerReflexiveCandidate newLocalCandidate = new ICEUdpPeerReflexiveCandidate(
							xorMappedAddress.getIPAddress(),
							xorMappedAddress.getPort(),
							absLocalCandidate.getComponentId(),
							absLocalCandidate.getSdpMediaType(),
							absLocalCandidate.getMediaStreamIndex(),
							absLocalCandidate
						);
						// The new candidate reuses its base's cname and credentials. Its priority
						// is taken from the PRIORITY attribute of the request that was sent.
						newLocalCandidate.setCname(absLocalCandidate.getCname());
						newLocalCandidate.setUsername(absLocalCandidate.getUsername());
						newLocalCandidate.setPassword(absLocalCandidate.getPassword());
						newLocalCandidate.setPriority(args.getRequest().getPriority().getPriority());
						// Raised before the candidate is used, so later lookups can match it.
						candidatePair.getLocalCandidate().raiseLearnedCandidate(newLocalCandidate);

						// Log the new candidate.
						if (LogDispatcher.isDebugEnabled()) {
							LogDispatcher.debug(
								"Learned new local peer reflexive candidate {0} for {1} stream.",
								new String[] {
									newLocalCandidate.toString(),
									candidatePair.getLocalCandidate().getSdpMediaType()
								}
							);
						}

						localCandidate = newLocalCandidate;
					}

					// Create new candidate pair or find existing candidate pair.
					ICECandidatePair validCandidatePair = new ICECandidatePair(localCandidate, candidatePair.getRemoteCandidate());
					// Reusing an existing matching pair makes the valid and nominated flags land
					// on that pair rather than on a duplicate. Only a newly built pair gets a
					// priority assigned, and it is computed from _role.
					ICECandidatePair compareCandidatePair = (ICECandidatePair)candidatePair.getLocalCandidate().getFindMatchingCandidatePair().invoke(validCandidatePair);
					// In either case the valid pair is marked valid and recorded on the checked
					// pair before the checked pair becomes Succeeded. Nominating it then concludes
					// processing.
					if (compareCandidatePair != null) {

						// Use the existing candidate pair.
						validCandidatePair = compareCandidatePair;

					} else {

						// Assign candidate pair priority.
						validCandidatePair.assignPriority(_role);

					}

					// Mark as valid.
					validCandidatePair.setValid(true);

					// Raise valid pair found event.
					candidatePair.getLocalCandidate().getOnValidPairFound().invoke(validCandidatePair);

					// Save the valid candidate pair.
					candidatePair.setValidPair(validCandidatePair);

					// Update the state.
					candidatePair.setState(ICECandidatePairState.Succeeded);

					// Nominate if controlling and the request carried USE-CANDIDATE,
					// or if controlled and USE-CANDIDATE was received.
					if (_role != null && _role.equals(ICEAgentRole.Controlling) && args.getRequest().getUseCandidate() != null) {

						// Nominate the valid candidate pair.
						validCandidatePair.setNominated(true);

						// Raise nominated pair found event.
						validCandidatePair.getLocalCandidate().getOnNominatedPairFound().invoke();

						// Conclude processing.
						_concludeProcessing.invoke();

					} else if (_role != null && _role.equals(ICEAgentRole.Controlled) && candidatePair.getUseCandidateReceived()) {

						// Nominate the valid candidate pair.
						validCandidatePair.setNominated(true);

						// Raise nominated pair found event.
						validCandidatePair.getLocalCandidate().getOnNominatedPairFound().invoke();

						// Conclude processing.
						_concludeProcessing.invoke();

					}
				}
			}
		}

	}

}
