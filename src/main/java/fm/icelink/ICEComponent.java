/*
 * Runs one ICE component: it stores local and remote candidates by type, pairs them in a check
 * list, and tracks the valid and nominated pairs that candidate callbacks report back. Once a pair
 * is nominated it can run a DTLS handshake on a daemon thread, which yields SRTP keys or carries
 * an SCTP association. Incoming data is routed by its first byte to DTLS or to SRTP decryption.
 * Outgoing data leaves through sendRaw over the active pair, and each send checks liveness.
 * Separate lock objects guard local candidates, remote candidates, the active pair, liveness, the
 * close count, and the DTLS and SCTP state.
 */
package fm.icelink;

import java.util.ArrayList;
import java.util.Objects;

import app.chat.BiConsumerDataSend;
import app.chat.ArrayHelper;
import app.chat.ListHelper;
import app.chat.ByteArrays;
import app.chat.ByteReader;
import app.chat.DeferredCall;
import app.chat.DateUtils;
import app.chat.IntegerStrings;
import app.chat.ValueHolder;
import app.chat.LogDispatcher;
import app.chat.LongFormatter;
import app.chat.LoopThread;
import app.chat.ByteUtil;
import app.chat.BiCallback;
import app.chat.WaitingImageCreator;
import app.chat.MulticastAction;
import app.chat.ConsumerChain;
import app.chat.FunctionChain;
import app.chat.Strings;

/**
 * Settings pushed by updateCandidateProps (role, cname, username, password, tie breaker,
 * keep-alive flag, closing) reach a candidate when it is added and again whenever one of their
 * setters runs. The remaining setters only store values that later calls read.
 */
class ICEComponent
{
	/**
	 * Volatile because sendRaw and the candidates read it from other threads without a lock;
	 * setClosing also pushes it to every local candidate.
	 */
	private volatile boolean __closing;
	private String __cname;
	private boolean __completed;
	private boolean __disableKeepAliveThread;
	private EncryptionMode[] __encryptionModes;
	private Certificate __localCertificate;
	private String __password;
	private ICEAgentRole __role;
	/**
	 * Created by doDtls only for the Sctp protocol and set to null by close, so processSCTPPacket
	 * checks for null before using it.
	 */
	ICESctpManager __sctpManager;
	private long __tieBreaker;
	private String __username;
	private ICECheckList _checkList;
	private String _dtlsLocalFingerprint;
	private String _dtlsLocalFingerprintAlgorithm;
	private String _dtlsRemoteFingerprint;
	private String _dtlsRemoteFingerprintAlgorithm;
	private Encryptor _encryptor;
	private int _id;
	/**
	 * Time of the last received STUN, DTLS or RTP data, or of the pair lock, in 100-nanosecond
	 * ticks; checkForLiveness measures the gap from this value.
	 */
	private long _lastReceivedTicks;
	private int _mediaStreamIndex;
	private ConsumerChain<EncryptionMode> _onDTLSEncryptionMode;
	private MulticastAction _onDTLSFinished;
	private MulticastAction _onDeadComponent;
	private BiConsumerDataSend<RTCPPacket[], ICECandidate, TransportAddress> _onRTCPPackets;
	private BiConsumerDataSend<RTPPacket, ICECandidate, TransportAddress> _onRTPPacket;
	private MulticastAction _onRelayFailure;
	private MulticastAction _onSCTPFinished;
	private BiCallback<SCTPMessage, Integer> _onSCTPMessage;
	private BiConsumerDataSend<STUNMessage, ICECandidate, TransportAddress> _onSTUNMessage;
	private StreamProtocol _protocol;
	private int _sctpChannelCount;
	private long _sctpMaxMessageSize;
	private int _sctpPort;
	private String _sctpProtocol;
	private String _sdpMediaType;
	private boolean _suppressPrivateCandidates;
	private boolean _suppressPublicCandidates;
	private boolean _suppressRelayCandidates;
	private boolean _useDtls;
	private ICEValidList _validList;
	/**
	 * Guards the four local candidate lists; getters copy them to arrays under this lock so
	 * callers can iterate without holding it.
	 */
	private Object _candidatesLock = new Object();
	private ArrayList<ICEUdpHostCandidate> __hostCandidates = new ArrayList<ICEUdpHostCandidate>();
	private ArrayList<ICEUdpServerReflexiveCandidate> __serverReflexiveCandidates = new ArrayList<ICEUdpServerReflexiveCandidate>();
	private ArrayList<ICEUdpPeerReflexiveCandidate> __peerReflexiveCandidates = new ArrayList<ICEUdpPeerReflexiveCandidate>();
	private ArrayList<ICEUdpRelayedCandidate> __relayedCandidates = new ArrayList<ICEUdpRelayedCandidate>();
	/**
	 * Guards the four remote candidate lists, separately from the local ones, so adding on one
	 * side does not block the other.
	 */
	private Object _remoteCandidatesLock = new Object();
	private ArrayList<ICEUdpHostCandidate> __remoteHostCandidates = new ArrayList<ICEUdpHostCandidate>();
	private ArrayList<ICEUdpServerReflexiveCandidate> __remoteServerReflexiveCandidates = new ArrayList<ICEUdpServerReflexiveCandidate>();
	private ArrayList<ICEUdpPeerReflexiveCandidate> __remotePeerReflexiveCandidates = new ArrayList<ICEUdpPeerReflexiveCandidate>();
	private ArrayList<ICEUdpRelayedCandidate> __remoteRelayedCandidates = new ArrayList<ICEUdpRelayedCandidate>();
	/**
	 * Set only by lockActiveCandidatePair. Once true, getActiveCandidatePair returns the cached
	 * pair instead of selecting again, and liveness checks start counting.
	 */
	private boolean _activeCandidateLocked = false;
	private Object _activeCandidateLock = new Object();
	private ICECandidatePair __activeCandidatePair = null;
	// 15 seconds, in 100-nanosecond ticks.
	private long _maxTickDifference = 150000000L;
	/**
	 * Guard against overlapping liveness checks, read and written only under _livenessLock.
	 */
	private boolean _checkingForLiveness = false;
	private Object _livenessLock = new Object();
	/**
	 * Number of nominated pairs whose keep-alive stop has not yet reported back during close; host
	 * sockets close when it reaches zero.
	 */
	private int _closeRemaining = 0;
	private Object _closeLock = new Object();
	/**
	 * Moves from Inactive to Running in startDtls, then to Finished or Failed at the end of
	 * doDtls.
	 */
	private ICEDtlsHandshakeState __dtlsState = ICEDtlsHandshakeState.Inactive;
	/**
	 * Moves from Inactive to Running in doDtls, then to Finished or Failed through the SCTP
	 * manager callbacks, or to Failed when the handshake throws.
	 */
	private ICESctpInitializationState __sctpState = ICESctpInitializationState.Inactive;
	private Object __dtlsStateLock = new Object();
	private Object __sctpStateLock = new Object();
	private LoopThread __dtlsThread = null;
	/**
	 * True makes doDtls build a DTLSServer, false a DTLSClient. It is set from EncryptionRole,
	 * where Passive means server and Active means client.
	 */
	private boolean __dtlsIsServer = false;
	private boolean __sctpIsServer = false;
	/**
	 * At most one of the client and server is built per handshake, chosen by __dtlsIsServer.
	 * Several methods test the server first and then the client.
	 */
	private DTLSClient __dtlsClient = null;
	private DTLSServer __dtlsServer = null;

	/**
	 * Pushes the component settings and event callbacks onto the candidate before classifying it,
	 * so even a rejected candidate has them. A type whose suppress flag is set skips its branch,
	 * so the candidate is stored only if a later branch matches; otherwise false is returned and
	 * no pairs are made.
	 */
	public boolean addCandidate(ICECandidate candidate, ICEAgentRole agentRole)
	{
		synchronized (_candidatesLock)
		{
			updateCandidateProps(candidate);
			setCandidateCallbacks(candidate);

			if (!getSuppressPrivateCandidates() && candidate instanceof ICEUdpHostCandidate)
			{
				this.__hostCandidates.add((ICEUdpHostCandidate)candidate);
			}
			else if (!getSuppressPublicCandidates() && candidate instanceof ICEUdpServerReflexiveCandidate)
			{
				this.__serverReflexiveCandidates.add((ICEUdpServerReflexiveCandidate)candidate);
			}
			else if (candidate instanceof ICEUdpPeerReflexiveCandidate)
			{
				this.__peerReflexiveCandidates.add((ICEUdpPeerReflexiveCandidate)candidate);
			}
			else if (!getSuppressRelayCandidates() && candidate instanceof ICEUdpRelayedCandidate)
			{
				this.__relayedCandidates.add((ICEUdpRelayedCandidate)candidate);
			}
			else
			{
				return false;
			}
		}

		// Don't pair peer reflexive candidates. New pairs start in the waiting state.
		if (!(candidate instanceof ICEUdpPeerReflexiveCandidate))
		{
			// Pairs against a snapshot of remote candidates taken under the remote lock, and runs
			// outside the local lock. Pair priority uses the caller's agentRole, not the stored
			// role.
			for (ICECandidate remoteCandidate : getRemoteCandidates())
			{
				// Only pair candidates with the same address type.
				AddressType addressType = LocalNetwork.getAddressType(candidate.getIPAddress());
				// Null-safe equality of address types, so a candidate whose type is null pairs
				// only with remote candidates whose type is also null.
				if (addressType == null ? addressType == LocalNetwork.getAddressType(remoteCandidate.getIPAddress()) : addressType.equals(LocalNetwork.getAddressType(remoteCandidate.getIPAddress())))
				{
					ICECandidatePair pair = new ICECandidatePair(candidate, remoteCandidate);
					pair.assignPriority(agentRole);
					pair.setState(ICECandidatePairState.Waiting);
					getCheckList().addCandidatePair(pair);
				}
			}
		}

		return true;
	}

	/**
	 * Unlike addCandidate, no suppress flag applies to remote candidates, and pair priority uses
	 * the component's stored role.
	 */
	public boolean addRemoteCandidate(ICECandidate candidate)
	{
		synchronized (_remoteCandidatesLock)
		{
			if (candidate instanceof ICEUdpHostCandidate)
			{
				this.__remoteHostCandidates.add((ICEUdpHostCandidate)candidate);
			}
			else if (candidate instanceof ICEUdpServerReflexiveCandidate)
			{
				this.__remoteServerReflexiveCandidates.add((ICEUdpServerReflexiveCandidate)candidate);
			}
			else if (candidate instanceof ICEUdpPeerReflexiveCandidate)
			{
				this.__remotePeerReflexiveCandidates.add((ICEUdpPeerReflexiveCandidate)candidate);
			}
			else if (candidate instanceof ICEUdpRelayedCandidate)
			{
				this.__remoteRelayedCandidates.add((ICEUdpRelayedCandidate)candidate);
			}
			else
			{
				return false;
			}
		}

		// Don't pair peer reflexive remote candidates. New pairs start in the waiting state.
		if (!(candidate instanceof ICEUdpPeerReflexiveCandidate))
		{
			// The snapshot from getCandidates includes local peer reflexive candidates, so a new
			// remote candidate is paired with them as well.
			for (ICECandidate localCandidate : getCandidates())
			{
				// Only pair candidates with the same address type.
				AddressType addressType = LocalNetwork.getAddressType(localCandidate.getIPAddress());
				if (addressType == null ? addressType == LocalNetwork.getAddressType(candidate.getIPAddress()) : addressType.equals(LocalNetwork.getAddressType(candidate.getIPAddress())))
				{
					ICECandidatePair pair = new ICECandidatePair(localCandidate, candidate);
					pair.assignPriority(getRole());
					pair.setState(ICECandidatePairState.Waiting);
					getCheckList().addCandidatePair(pair);
				}
			}
		}

		return true;
	}

	/**
	 * Runs on each outgoing send through sendingSomething. It only compares times once the active
	 * pair is locked, and it fires the dead-component callback on every check that finds the gap
	 * too large, until something is received again.
	 */
	private void checkForLiveness()
	{
		boolean checking = false;
		try
		{
			// This guard stops a nested or concurrent call from checking again while a check is
			// running. The finally block clears the guard set by this call, even if the callback throws.
			synchronized (_livenessLock)
			{
				// Only the caller that flips the guard from false to true does the check; an
				// overlapping caller sees it set and returns without checking.
				if (!_checkingForLiveness)
				{
					_checkingForLiveness = true;
					checking = true;
				}
			}

			if (checking)
			{
				if (_activeCandidateLocked)
				{
					// Example: with 160,000,000 ticks since the last receive, the gap exceeds the
					// 150,000,000-tick limit, and the log shows 160,000,000 / 10,000 = 16000 ms.
					long difference = DateUtils.toTicks(DateUtils.now()) - _lastReceivedTicks;

					if (difference > _maxTickDifference)
					{
						if (LogDispatcher.isEnabled())
						{
							LogDispatcher.info(Strings.format("Dead stream detected. {0}ms elapsed since last received packet.", LongFormatter.format(difference / 10000L)));
						}

						getOnDeadComponent().invoke();
					}
				}
			}
		}
		finally
		{
			if (checking)
			{
				synchronized (_livenessLock)
				{
					_checkingForLiveness = false;
				}
			}
		}
	}

	/**
	 * Tears down in a fixed order: the closing flag goes to the candidates, DTLS and SCTP close at
	 * once, keep-alives stop on the nominated pairs, and only after all stops report back are the
	 * host sockets closed and the callback run. Close errors are logged and the references are
	 * still set to null.
	 */
	public void close(String reason, DeferredCall callback)
	{
		// Mark the component and its candidates as closing.
		setClosing(true);

		// Close DTLS immediately.
		if (this.__dtlsClient != null)
		{
			try
			{
				this.__dtlsClient.close();
			}
			catch (Exception ex)
			{
				LogDispatcher.error("Could not close DTLS client.", ex);
			}

			this.__dtlsClient = null;
		}

		if (this.__dtlsServer != null)
		{
			try
			{
				this.__dtlsServer.close();
			}
			catch (Exception ex)
			{
				LogDispatcher.error("Could not close DTLS server.", ex);
			}

			this.__dtlsServer = null;
		}

		// Close SCTP immediately.
		if (this.__sctpManager != null)
		{
			try
			{
				this.__sctpManager.close();
			}
			catch (Exception ex)
			{
				LogDispatcher.error("Could not close SCTP association.", ex);
			}

			this.__sctpManager = null;
		}

		// Stop keep-alives on the nominated pairs before closing the host candidates.
		ICECandidatePair[] nominatedPairs = getNominatedCandidatePairs();
		// The count is set before any stop starts, so every completion's decrement is counted
		// against the full total.
		_closeRemaining = ArrayHelper.length(nominatedPairs);
		if (_closeRemaining > 0)
		{
			final ICEComponent component = this;
			for (ICECandidatePair nominatedPair : nominatedPairs)
			{
				// The value the pair later passes to the consumer is cast to DeferredCall in
				// closeStopKeepAliveComplete and run once the last stop reports.
				nominatedPair.stopKeepAlive(new DeferredCall(new ConsumerChain<Object>()
				{
					@Override
					public void invoke(Object obj)
					{
						try
						{
							component.closeStopKeepAliveComplete(obj);
						}
						catch (Exception ex)
						{
						}
					}
				}, callback));
			}
		}
		else
		{
			closeHostCandidates(callback);
		}
	}

	/**
	 * Closes the real socket when a host candidate has one and its virtual socket otherwise. An
	 * exception from one candidate is swallowed so the rest still close, and the callback runs
	 * last if it is not null.
	 */
	private void closeHostCandidates(DeferredCall callback)
	{
		for (ICEUdpHostCandidate candidate : getHostCandidates())
		{
			try
			{
				if (candidate.getSocket() != null)
				{
					candidate.getSocket().close();
				}
				else
				{
					candidate.getVirtualSocket().close();
				}
			}
			catch (Exception ex)
			{
			}
		}

		if (callback != null)
		{
			callback.run();
		}
	}

	/**
	 * Example: with three nominated pairs the first two completions leave 2 and 1 and return, and
	 * the third reaches 0 and closes the host candidates.
	 */
	private void closeStopKeepAliveComplete(Object callback)
	{
		synchronized (_closeLock)
		{
			_closeRemaining--;

			if (_closeRemaining > 0)
			{
				return;
			}
		}

		closeHostCandidates((DeferredCall)callback);
	}

	/**
	 * Body of the daemon thread started by startDtls, bracketed by begin and end on that thread.
	 * It builds the DTLS endpoint, opens the SCTP manager when needed, runs the handshake, derives
	 * SRTP keys for Rtp, records the final state and fires onDTLSFinished.
	 */
	private void doDtls(LoopThread thread)
	{
		thread.begin();

		try
		{
			// Figure out which SRTP protection profiles we want to offer.
			int[] profiles = new int[ArrayHelper.length(this.__encryptionModes)];
			for (int i = 0; i < ArrayHelper.length(this.__encryptionModes); i++)
			{
				profiles[i] = getSrtpProtectionProfile(this.__encryptionModes[i]);
			}

			// Determine if we are the client or server.
			if (this.__dtlsIsServer)
			{
				// Build DTLS server with options.
				this.__dtlsServer = new DTLSServer(this.__localCertificate, getDtlsRemoteFingerprintAlgorithm(), getDtlsRemoteFingerprint(), getProtocol());

				// SRTP profiles are offered only for Rtp; for Sctp the DTLS channel carries the
				// association instead of keying SRTP.
				if (Objects.equals(getProtocol(), StreamProtocol.Rtp))
				{
					this.__dtlsServer.setSupportedSrtpProtectionProfiles(profiles);
				}
			}
			else
			{
				// Build DTLS client with options.
				this.__dtlsClient = new DTLSClient(this.__localCertificate, getDtlsRemoteFingerprintAlgorithm(), getDtlsRemoteFingerprint(), getProtocol());

				if (Objects.equals(getProtocol(), StreamProtocol.Rtp))
				{
					this.__dtlsClient.setSupportedSrtpProtectionProfiles(profiles);
				}
			}

			// Setup the SCTP manager.
			if (Objects.equals(getProtocol(), StreamProtocol.Sctp))
			{
				synchronized (this.__sctpStateLock)
				{
					// Only the first run can move SCTP from Inactive to Running; otherwise the
					// method returns here, skipping the handshake and everything after it.
					if (!Objects.equals(this.__sctpState, ICESctpInitializationState.Inactive))
					{
						return;
					}

					this.__sctpState = ICESctpInitializationState.Running;
				}

				// The SCTP role follows the DTLS role.
				this.__sctpIsServer = this.__dtlsIsServer;

				final ICEComponent component = this;
				// Uses the configured channel count for both count arguments. The two actions
				// report success or failure of association setup into the SCTP state and
				// onSCTPFinished.
				this.__sctpManager = new ICESctpManager(this, this.getSctpChannelCount(), this.getSctpChannelCount(), 131072L, new MulticastAction()
					{
						@Override
						public void invoke()
						{
							try
							{
								component.sctpInitializationSuccess();
							}
							catch (Exception ex)
							{
							}
						}
					}, new MulticastAction()
					{
						@Override
						public void invoke()
						{
							try
							{
								component.sctpInitializationFailure();
							}
							catch (Exception ex)
							{
							}
						}
					});

				this.__sctpManager.setOnSCTPMessage(new BiCallback<SCTPMessage, Integer>()
					{
						@Override
						public void invoke(SCTPMessage p1, Integer p2)
						{
							try
							{
								component.processSCTPMessage(p1, p2);
							}
							catch (Exception ex)
							{
							}
						}
					});

				this.__sctpManager.open();
			}

			LogDispatcher.info("Starting DTLS key exchange.");

			// Generate keying material.
			int protectionProfile = 0;
			byte[] keyingMaterial = null;

			if (this.__dtlsIsServer)
			{
				LogDispatcher.info("Accepting DTLS client connection.");

				if (Objects.equals(getProtocol(), StreamProtocol.Sctp))
				{
					final ICEComponent component = this;
					// Registered before open so that SCTP data decrypted during or after the
					// handshake reaches processSCTPPacket.
					this.__dtlsServer.setSctpReceiveCallback(new BiCallback<byte[], ValueHolder>()
					{
						@Override
						public void invoke(byte[] p1, ValueHolder p2)
						{
							try
							{
								component.processSCTPPacket(p1, p2);
							}
							catch (Exception ex)
							{
							}
						}
					});
				}

				// Handshake bytes produced by the server go out through sendDTLS, which records
				// the last flight for retransmission. A false result aborts into the catch block
				// as a failure.
				if (!this.__dtlsServer.open(new ConsumerChain<byte[]>()
					{
						@Override
						public void invoke(byte[] obj)
						{
							try
							{
								ICEComponent.this.sendDTLS(obj);
							}
							catch (Exception ex)
							{
							}
						}
					}))
				{
					throw new Exception("Could not accept DTLS client connection.");
				}

				LogDispatcher.info("Accepted DTLS client connection.");

				if (Objects.equals(getProtocol(), StreamProtocol.Rtp))
				{
					protectionProfile = this.__dtlsServer.getSelectedSrtpProtectionProfile();
					// Keying material and the selected profile are read only after open has
					// returned true, and only for Rtp.
					keyingMaterial = this.__dtlsServer.getKeyingMaterial();
				}
			}
			else
			{
				LogDispatcher.info("Connecting to DTLS server.");

				if (Objects.equals(getProtocol(), StreamProtocol.Sctp))
				{
					final ICEComponent component = this;
					this.__dtlsClient.setSctpReceiveCallback(new BiCallback<byte[], ValueHolder>()
					{
						@Override
						public void invoke(byte[] p1, ValueHolder p2)
						{
							try
							{
								component.processSCTPPacket(p1, p2);
							}
							catch (Exception ex)
							{
							}
						}
					});
				}

				// The client path mirrors the server path, except that sendDTLS records no flights
				// for a client.
				if (!this.__dtlsClient.open(new ConsumerChain<byte[]>()
					{
						@Override
						public void invoke(byte[] obj)
						{
							try
							{
								ICEComponent.this.sendDTLS(obj);
							}
							catch (Exception ex)
							{
							}
						}
					}))
				{
					throw new Exception("Could not connect to DTLS server.");
				}

				LogDispatcher.info("Connected to DTLS server.");

				if (Objects.equals(getProtocol(), StreamProtocol.Rtp))
				{
					protectionProfile = this.__dtlsClient.getSelectedSrtpProtectionProfile();
					keyingMaterial = this.__dtlsClient.getKeyingMaterial();
				}
			}

			if (LogDispatcher.isEnabled())
			{
				LogDispatcher.info("Completed DTLS key exchange.");
			}

			if (Objects.equals(getProtocol(), StreamProtocol.Rtp))
			{
				// Determine encryption mode.
				EncryptionMode encryptionMode = getEncryptionMode(protectionProfile);

				// Split the keying material into master keys and salts.
				ByteReader reader = new ByteReader(keyingMaterial);

				// The material is read as client key (16 bytes), server key (16), client salt (14)
				// and server salt (14), 60 bytes in all, and the order of these reads matters.
				byte[] clientMasterKey = ByteUtil.readBytes(16, reader);
				byte[] serverMasterKey = ByteUtil.readBytes(16, reader);
				byte[] clientMasterSalt = ByteUtil.readBytes(14, reader);
				byte[] serverMasterSalt = ByteUtil.readBytes(14, reader);

				byte[] localMasterKey;
				byte[] localMasterSalt;
				byte[] remoteMasterKey;
				byte[] remoteMasterSalt;

				// Each side encrypts with its own key and salt and decrypts with the peer's, so
				// the server takes the server half locally and the client takes the client half.
				if (this.__dtlsIsServer)
				{
					localMasterKey = serverMasterKey;
					localMasterSalt = serverMasterSalt;
					remoteMasterKey = clientMasterKey;
					remoteMasterSalt = clientMasterSalt;
				}
				else
				{
					localMasterKey = clientMasterKey;
					localMasterSalt = clientMasterSalt;
					remoteMasterKey = serverMasterKey;
					remoteMasterSalt = serverMasterSalt;
				}

				// Send notification that the encryption mode was negotiated.
				getOnDTLSEncryptionMode().invoke(encryptionMode);

				// Assign the encryptor.
				setEncryptor(new Encryptor(getProtocol(), encryptionMode, localMasterKey, localMasterSalt, remoteMasterKey, remoteMasterSalt));
			}

			// The state becomes Finished only after the encryptor is assigned, and the SCTP client
			// then starts the association over the finished DTLS channel.
			synchronized (this.__dtlsStateLock)
			{
				this.__dtlsState = ICEDtlsHandshakeState.Finished;
			}

			// Only the SCTP client initiates; the server side waits for the peer's association
			// start.
			if (Objects.equals(getProtocol(), StreamProtocol.Sctp) && !this.__sctpIsServer)
			{
				this.__sctpManager.initiate();
			}
		}
		catch (Exception ex)
		{
			// After setCompleted a failed handshake is not logged. Both DTLS and SCTP are marked
			// Failed so that waiters on either state see the failure.
			if (!getCompleted())
			{
				LogDispatcher.warn("DTLS key exchange failed.", ex);
			}

			synchronized (this.__dtlsStateLock)
			{
				this.__dtlsState = ICEDtlsHandshakeState.Failed;
				this.__sctpState = ICESctpInitializationState.Failed;
			}
		}

		// Fires on success and on failure alike; listeners use getDtlsState to tell them apart.
		getOnDTLSFinished().invoke();

		thread.end();
	}

	/**
	 * Sends through whichever DTLS endpoint exists, testing the server first. If neither exists,
	 * the data is dropped with a warning.
	 */
	void encryptAndSendWithDTLS(byte[] data) throws Exception
	{
		if(data == null) throw new Exception("Cannot encrypt a null packet.");

		if (this.__dtlsServer != null)
		{
			this.__dtlsServer.send(data);
		}
		else if (this.__dtlsClient != null)
		{
			this.__dtlsClient.send(data);
		}
		else
		{
			LogDispatcher.warn("No DTLS entity is available to send SCTP messages");
		}
	}

	/**
	 * Linear search of the check list by equals, returning the list's own pair instance, or null
	 * when none matches.
	 */
	private ICECandidatePair findMatchingCandidatePair(ICECandidatePair pairSender)
	{
		for (ICECandidatePair pair : getCheckList().getCandidatePairs())
		{
			if (pairSender.equals(pair))
			{
				return pair;
			}
		}

		return null;
	}

	private ICECandidate findMatchingLocalCandidate(String filename, int mediaLineIndex)
	{
		return getCheckList().findMatchingLocalCandidate(filename, mediaLineIndex);
	}

	/**
	 * Before the lock, each call selects again under _activeCandidateLock, so a later,
	 * higher-priority nomination can change the result. After the lock, the cached pair is
	 * returned without synchronizing.
	 */
	public ICECandidatePair getActiveCandidatePair()
	{
		if (!_activeCandidateLocked)
		{
			synchronized (_activeCandidateLock)
			{
				if (!_activeCandidateLocked)
				{
					return selectActiveCandidatePair();
				}
			}
		}

		return this.__activeCandidatePair;
	}

	/**
	 * Builds a new array in the order host, server reflexive, relayed, peer reflexive, which
	 * differs from the branch order in addCandidate.
	 */
	public ICECandidate[] getCandidates()
	{
		ArrayList<ICECandidate> list = new ArrayList<ICECandidate>();

		synchronized (_candidatesLock)
		{
			for (ICEUdpHostCandidate candidate : this.__hostCandidates)
			{
				list.add(candidate);
			}

			for (ICEUdpServerReflexiveCandidate candidate : this.__serverReflexiveCandidates)
			{
				list.add(candidate);
			}

			for (ICEUdpRelayedCandidate candidate : this.__relayedCandidates)
			{
				list.add(candidate);
			}

			for (ICEUdpPeerReflexiveCandidate candidate : this.__peerReflexiveCandidates)
			{
				list.add(candidate);
			}
		}

		return list.toArray(new ICECandidate[0]);
	}

	public ICECheckList getCheckList()
	{
		return _checkList;
	}

	/**
	 * Returns a value indicating whether the ICEComponent is closing.
	 * @return A value indicating whether the ICEComponent is closing.
	 */
	public boolean getClosing()
	{
		return this.__closing;
	}

	String getCname()
	{
		return this.__cname;
	}

	/** True once the component has been marked as completed. False otherwise. **/
	public boolean getCompleted()
	{
		return this.__completed;
	}

	boolean getDisableKeepAliveThread()
	{
		return this.__disableKeepAliveThread;
	}

	String getDtlsLocalFingerprint()
	{
		return _dtlsLocalFingerprint;
	}

	String getDtlsLocalFingerprintAlgorithm()
	{
		return _dtlsLocalFingerprintAlgorithm;
	}

	String getDtlsRemoteFingerprint()
	{
		return _dtlsRemoteFingerprint;
	}

	String getDtlsRemoteFingerprintAlgorithm()
	{
		return _dtlsRemoteFingerprintAlgorithm;
	}

	public ICEDtlsHandshakeState getDtlsState()
	{
		return this.__dtlsState;
	}

	/**
	 * Inverse of getSrtpProtectionProfile; any other value, including the 0 used for unknown
	 * modes, gives EncryptionMode.Null.
	 */
	private static EncryptionMode getEncryptionMode(int protectionProfile)
	{
		if (protectionProfile == SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_80())
		{
			return EncryptionMode.Default;
		}
		else if (protectionProfile == SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32())
		{
			return EncryptionMode.Aes128Weak;
		}
		else if (protectionProfile == SRTPProtectionProfile.getSRTP_NULL_HMAC_SHA1_80())
		{
			return EncryptionMode.NullStrong;
		}
		else if (protectionProfile == SRTPProtectionProfile.getSRTP_NULL_HMAC_SHA1_32())
		{
			return EncryptionMode.NullWeak;
		}

		return EncryptionMode.Null;
	}

	public Encryptor getEncryptor()
	{
		return _encryptor;
	}

	/**
	 * Searches the valid list, not the check list, so a nominated pair counts only after
	 * processValidPairFound has added it.
	 */
	public boolean getHasNominated()
	{
		for (ICECandidatePair pair : getValidList().getCandidatePairs())
		{
			if (pair.getNominated())
			{
				return true;
			}
		}

		return false;
	}

	public boolean getHasValid()
	{
		return ArrayHelper.length(getValidList().getCandidatePairs()) > 0;
	}

	public ICEUdpHostCandidate[] getHostCandidates()
	{
		synchronized (_candidatesLock)
		{
			return this.__hostCandidates.toArray(new ICEUdpHostCandidate[0]);
		}
	}

	public ICEUdpHostCandidate[] getHostRemoteCandidates()
	{
		synchronized (_remoteCandidatesLock)
		{
			return this.__remoteHostCandidates.toArray(new ICEUdpHostCandidate[0]);
		}
	}

	public int getId()
	{
		return _id;
	}

	int getMediaStreamIndex()
	{
		return _mediaStreamIndex;
	}

	/**
	 * Keeps valid-list order, which selectActiveCandidatePair relies on for breaking ties.
	 */
	public ICECandidatePair[] getNominatedCandidatePairs()
	{
		ArrayList<ICECandidatePair> list = new ArrayList<ICECandidatePair>();

		for (ICECandidatePair pair : getValidList().getCandidatePairs())
		{
			if (pair.getNominated())
			{
				list.add(pair);
			}
		}

		return list.toArray(new ICECandidatePair[0]);
	}

	MulticastAction getOnDeadComponent()
	{
		return _onDeadComponent;
	}

	ConsumerChain<EncryptionMode> getOnDTLSEncryptionMode()
	{
		return _onDTLSEncryptionMode;
	}

	MulticastAction getOnDTLSFinished()
	{
		return _onDTLSFinished;
	}

	MulticastAction getOnRelayFailure()
	{
		return _onRelayFailure;
	}

	BiConsumerDataSend<RTCPPacket[], ICECandidate, TransportAddress> getOnRTCPPackets()
	{
		return _onRTCPPackets;
	}

	BiConsumerDataSend<RTPPacket, ICECandidate, TransportAddress> getOnRTPPacket()
	{
		return _onRTPPacket;
	}

	MulticastAction getOnSCTPFinished()
	{
		return _onSCTPFinished;
	}

	BiCallback<SCTPMessage, Integer> getOnSCTPMessage()
	{
		return _onSCTPMessage;
	}

	BiConsumerDataSend<STUNMessage, ICECandidate, TransportAddress> getOnSTUNMessage()
	{
		return _onSTUNMessage;
	}

	String getPassword()
	{
		return this.__password;
	}

	public ICEUdpPeerReflexiveCandidate[] getPeerReflexiveCandidates()
	{
		synchronized (_candidatesLock)
		{
			return this.__peerReflexiveCandidates.toArray(new ICEUdpPeerReflexiveCandidate[0]);
		}
	}

	public ICEUdpPeerReflexiveCandidate[] getPeerReflexiveRemoteCandidates()
	{
		synchronized (_remoteCandidatesLock)
		{
			return this.__remotePeerReflexiveCandidates.toArray(new ICEUdpPeerReflexiveCandidate[0]);
		}
	}

	StreamProtocol getProtocol()
	{
		return _protocol;
	}

	public ICEUdpRelayedCandidate[] getRelayedCandidates()
	{
		synchronized (_candidatesLock)
		{
			return this.__relayedCandidates.toArray(new ICEUdpRelayedCandidate[0]);
		}
	}

	public ICEUdpRelayedCandidate[] getRelayedRemoteCandidates()
	{
		synchronized (_remoteCandidatesLock)
		{
			return this.__remoteRelayedCandidates.toArray(new ICEUdpRelayedCandidate[0]);
		}
	}

	public ICECandidate[] getRemoteCandidates()
	{
		ArrayList<ICECandidate> list = new ArrayList<ICECandidate>();

		synchronized (_remoteCandidatesLock)
		{
			for (ICEUdpHostCandidate candidate : this.__remoteHostCandidates)
			{
				list.add(candidate);
			}

			for (ICEUdpServerReflexiveCandidate candidate : this.__remoteServerReflexiveCandidates)
			{
				list.add(candidate);
			}

			for (ICEUdpRelayedCandidate candidate : this.__remoteRelayedCandidates)
			{
				list.add(candidate);
			}

			for (ICEUdpPeerReflexiveCandidate candidate : this.__remotePeerReflexiveCandidates)
			{
				list.add(candidate);
			}
		}

		return list.toArray(new ICECandidate[0]);
	}

	ICEAgentRole getRole()
	{
		return this.__role;
	}

	int getSctpChannelCount()
	{
		return _sctpChannelCount;
	}

	long getSctpMaxMessageSize()
	{
		return _sctpMaxMessageSize;
	}

	int getSctpPort()
	{
		return _sctpPort;
	}

	String getSctpProtocol()
	{
		return _sctpProtocol;
	}

	public ICESctpInitializationState getSctpState()
	{
		return this.__sctpState;
	}

	String getSdpMediaType()
	{
		return _sdpMediaType;
	}

	public ICEUdpServerReflexiveCandidate[] getServerReflexiveCandidates()
	{
		synchronized (_candidatesLock)
		{
			return this.__serverReflexiveCandidates.toArray(new ICEUdpServerReflexiveCandidate[0]);
		}
	}

	public ICEUdpServerReflexiveCandidate[] getServerReflexiveRemoteCandidates()
	{
		synchronized (_remoteCandidatesLock)
		{
			return this.__remoteServerReflexiveCandidates.toArray(new ICEUdpServerReflexiveCandidate[0]);
		}
	}

	private static int getSrtpProtectionProfile(EncryptionMode encryptionMode)
	{
		if (Objects.equals(encryptionMode, EncryptionMode.Default))
		{
			return SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_80();
		}
		else if (Objects.equals(encryptionMode, EncryptionMode.Aes128Weak))
		{
			return SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32();
		}
		else if (Objects.equals(encryptionMode, EncryptionMode.NullStrong))
		{
			return SRTPProtectionProfile.getSRTP_NULL_HMAC_SHA1_80();
		}
		else if (Objects.equals(encryptionMode, EncryptionMode.NullWeak))
		{
			return SRTPProtectionProfile.getSRTP_NULL_HMAC_SHA1_32();
		}

		return 0;
	}

	boolean getSuppressPrivateCandidates()
	{
		return _suppressPrivateCandidates;
	}

	boolean getSuppressPublicCandidates()
	{
		return _suppressPublicCandidates;
	}

	boolean getSuppressRelayCandidates()
	{
		return _suppressRelayCandidates;
	}

	long getTieBreaker()
	{
		return this.__tieBreaker;
	}

	boolean getUseDtls()
	{
		return _useDtls;
	}

	String getUsername()
	{
		return this.__username;
	}

	public ICEValidList getValidList()
	{
		return _validList;
	}

	/**
	 * Only the id, check list and valid list are set here; every other setting comes through the
	 * setters before or while candidates are added.
	 */
	public ICEComponent(int id)
	{
		setId(id);

		// Initialize the check list and valid list.
		setCheckList(new ICECheckList());
		setValidList(new ICEValidList());
	}

	/**
	 * Active gives a DTLS client and Passive a DTLS server; any other role leaves __dtlsIsServer
	 * unchanged, which starts as false.
	 */
	public void initializeDtls(EncryptionRole role, ICEAgentRole agentRole, EncryptionMode[] encryptionModes, Certificate localCertificate)
	{
		if (Objects.equals(role, EncryptionRole.Active))
		{
			this.__dtlsIsServer = false;
		}
		else if (Objects.equals(role, EncryptionRole.Passive))
		{
			this.__dtlsIsServer = true;
		}

		this.__encryptionModes = encryptionModes;
		this.__localCertificate = localCertificate;
	}

	/**
	 * Resets the receive time at lock, so the liveness window counts from this moment rather than
	 * from older traffic. Call it after a pair has been nominated, because the log line calls
	 * toString on the selected pair.
	 */
	public void lockActiveCandidatePair()
	{
		synchronized (_activeCandidateLock)
		{
			this.__activeCandidatePair = selectActiveCandidatePair();
			_lastReceivedTicks = DateUtils.toTicks(DateUtils.now());
			_activeCandidateLocked = true;
		}

		LogDispatcher.info("Locked active candidate pair {0} for {1} stream.", new String[] { this.__activeCandidatePair.toString(), getSdpMediaType() });
	}

	/**
	 * Demultiplexes one datagram from a candidate. For Sctp every datagram is DTLS; for other
	 * protocols the first byte picks between DTLS and SRTP/SRTCP.
	 */
	private void processData(byte[] data, ICECandidate fromCandidate, TransportAddress from)
	{
		if (Objects.equals(getProtocol(), StreamProtocol.Sctp))
		{
			// SCTP data always arrives over DTLS.
			processDTLSData(data, fromCandidate, from);
		}
		else
		{
			// Java bytes are signed, so a first byte of 0x80 reads as -128 and falls to the RTP
			// path, while a first byte of 22 lies within 20..63 and goes to DTLS. An empty
			// datagram also goes to the RTP path.
			if (ArrayHelper.length(data) > 0 && data[0] >= (byte)(20) && data[0] <= (byte)(63))
			{
				// DTLS data.
				processDTLSData(data, fromCandidate, from);
			}
			else
			{
				// Unprotect then distribute application data.
				processRTPData(data, fromCandidate, from);
			}
		}
	}

	/**
	 * A client is fed the whole datagram. A server is fed one DTLS message at a time, so that a
	 * Change Cipher Spec repeated by the peer can be answered by resending the recorded flight
	 * instead of being passed to the server.
	 */
	private void processDTLSData(byte[] current, ICECandidate fromCandidate, TransportAddress from)
	{
		try
		{
			receivedSomething();

			if (this.__dtlsClient != null)
			{
				this.__dtlsClient.receive(current);
			}
			else if (this.__dtlsServer != null)
			{
				ArrayList<byte[]> messages = DTLSMessageParser.splitBytesIntoDTLSMessages(current);
				for (byte[] message : messages)
				{
					// A repeated Change Cipher Spec gets our last flight sent again.
					byte[] changeCipherSpecData = DTLSMessageParser.getChangeCipherSpecData(message);
					// If no flight has been recorded yet, the Change Cipher Spec goes to the
					// server like any other message.
					if (changeCipherSpecData != null && _lastDTLSFlight != null)
					{
						sendRaw(_lastDTLSFlight);
					}
					else
					{
						this.__dtlsServer.receive(message);
					}
				}
			}
		}
		catch (Exception ex)
		{
			LogDispatcher.error(Strings.format("Could not process DTLS packet from {0}.", from.toString()), ex);
		}
	}

	/**
	 * A learned candidate passes through the same suppression and pairing rules as any local
	 * candidate, using the component's role, and peer reflexive candidates are stored without
	 * pairing.
	 */
	private void processLearnedCandidate(ICECandidate candidate)
	{
		// Add the candidate.
		addCandidate(candidate, getRole());
	}

	private void processNominatedPairFound()
	{
		// Start DTLS if desired.
		if (getUseDtls())
		{
			// Repeated nominations are harmless because startDtls returns once the state has left
			// Inactive.
			startDtls();
		}
	}

	private void processRelayFailure(ICECandidatePair failedPair)
	{
		// Only a failure of the current active pair is reported; a failure on any other pair is
		// ignored here.
		if (Objects.equals(failedPair, getActiveCandidatePair()))
		{
			getOnRelayFailure().invoke();
		}
	}

	/**
	 * Receipt counts toward liveness even when no encryptor exists yet, in which case the data is
	 * dropped. Decryption tries RTP first and then RTCP, and a null from both drops the data
	 * without logging.
	 */
	private void processRTPData(byte[] data, ICECandidate fromCandidate, TransportAddress from)
	{
		receivedSomething();

		if (getEncryptor() != null)
		{
			try
			{
				RTPPacket rtpPacket = getEncryptor().decryptRTP(data);

				if (rtpPacket == null)
				{
					RTCPPacket[] rtcpPackets = getEncryptor().decryptRTCP(data);

					if (rtcpPackets != null)
					{
						// An empty RTCP result means the data decrypted but could not be parsed,
						// so it is logged rather than delivered.
						if (ArrayHelper.length(rtcpPackets) == 0)
						{
							LogDispatcher.error("Could not parse RTCP packets from {0}.", new String[] { from.toString() });
						}
						else
						{
							getOnRTCPPackets().invoke(rtcpPackets, fromCandidate, from);
						}
					}
				}
				else
				{
					getOnRTPPacket().invoke(rtpPacket, fromCandidate, from);
				}
			}
			catch (Exception ex)
			{
				LogDispatcher.error(Strings.format("Could not decrypt data from {0}.", from.toString()), ex);
			}
		}
	}

	private void processSCTPMessage(SCTPMessage message, int streamId)
	{
		this.getOnSCTPMessage().invoke(message, streamId);
	}

	/**
	 * Packets that arrive after close has set the manager to null are ignored. The value inside
	 * the holder is passed on as the second argument.
	 */
	void processSCTPPacket(byte[] p1, ValueHolder p2)
	{
		if (this.__sctpManager != null)
		{
			// Received SCTP data over DTLS.
			try
			{
				// Hand the packet to the SCTP manager.
				this.__sctpManager.processIncomingSCTPPacket(p1, p2.getValue());
			}
			catch (Exception ex)
			{
				LogDispatcher.warn("Could not process SCTP packets", ex);
			}
		}
	}

	/**
	 * Each outgoing send that a candidate reports ends in sendingSomething, so outgoing traffic is
	 * what drives the liveness check.
	 */
	private void processSendData(byte[] data, TransportAddress from, TransportAddress to)
	{
		raiseSendData();
	}

	private void processSendRequest(ICESendRequestArgs stunRequestSenderArgs)
	{
		raiseSendRequest();
	}

	private void processSendResponse(ICESendResponseArgs stunResponseSenderArgs)
	{
		raiseSendResponse();
	}

	private void processSTUNMessage(STUNMessage message, ICECandidate fromCandidate, TransportAddress from)
	{
		raiseSTUNMessage(message, fromCandidate, from);
	}

	private void processValidPairFound(ICECandidatePair pair)
	{
		getValidList().addCandidatePair(pair);
	}

	void raiseSendData()
	{
		this.sendingSomething();
	}

	void raiseSendRequest()
	{
		this.sendingSomething();
	}

	void raiseSendResponse()
	{
		this.sendingSomething();
	}

	/**
	 * The receive time is updated before listeners run, so a send they trigger does not see an old
	 * timestamp.
	 */
	void raiseSTUNMessage(STUNMessage message, ICECandidate fromCandidate, TransportAddress from)
	{
		receivedSomething();

		this.getOnSTUNMessage().invoke(message, fromCandidate, from);
	}

	private void receivedSomething()
	{
		_lastReceivedTicks = DateUtils.toTicks(DateUtils.now());
	}

	/**
	 * Removes by equals from the list matching the runtime type. This method does not touch the
	 * check list or the valid list.
	 */
	public void removeCandidate(ICECandidate candidate)
	{
		synchronized (_candidatesLock)
		{
			if (candidate instanceof ICEUdpHostCandidate)
			{
				this.__hostCandidates.remove((ICEUdpHostCandidate)candidate);
			}
			else if (candidate instanceof ICEUdpServerReflexiveCandidate)
			{
				this.__serverReflexiveCandidates.remove((ICEUdpServerReflexiveCandidate)candidate);
			}
			else if (candidate instanceof ICEUdpPeerReflexiveCandidate)
			{
				this.__peerReflexiveCandidates.remove((ICEUdpPeerReflexiveCandidate)candidate);
			}
			else if (candidate instanceof ICEUdpRelayedCandidate)
			{
				this.__relayedCandidates.remove((ICEUdpRelayedCandidate)candidate);
			}
		}
	}

	public void removeRemoteCandidate(ICECandidate candidate)
	{
		synchronized (_remoteCandidatesLock)
		{
			if (candidate instanceof ICEUdpHostCandidate)
			{
				this.__remoteHostCandidates.remove((ICEUdpHostCandidate)candidate);
			}
			else if (candidate instanceof ICEUdpServerReflexiveCandidate)
			{
				this.__remoteServerReflexiveCandidates.remove((ICEUdpServerReflexiveCandidate)candidate);
			}
			else if (candidate instanceof ICEUdpPeerReflexiveCandidate)
			{
				this.__remotePeerReflexiveCandidates.remove((ICEUdpPeerReflexiveCandidate)candidate);
			}
			else if (candidate instanceof ICEUdpRelayedCandidate)
			{
				this.__remoteRelayedCandidates.remove((ICEUdpRelayedCandidate)candidate);
			}
		}
	}

	/**
	 * Runs through the SCTP manager's failure action; the state is written before onSCTPFinished
	 * so listeners read the final value.
	 */
	private void sctpInitializationFailure()
	{
		synchronized (this.__sctpStateLock)
		{
			this.__sctpState = ICESctpInitializationState.Failed;
		}

		this.getOnSCTPFinished().invoke();
	}

	private void sctpInitializationSuccess()
	{
		synchronized (this.__sctpStateLock)
		{
			this.__sctpState = ICESctpInitializationState.Finished;
		}

		this.getOnSCTPFinished().invoke();
	}

	/**
	 * Picks the nominated pair with the highest priority, keeping the earliest one on ties.
	 * Example: priorities 5, 9, 9 select the pair at index 1. It returns null when nothing is
	 * nominated.
	 */
	private ICECandidatePair selectActiveCandidatePair()
	{
		ICECandidatePair[] nominatedPairs = getNominatedCandidatePairs();
		if (ArrayHelper.length(nominatedPairs) == 0)
		{
			return null;
		}

		ICECandidatePair selectedPair = nominatedPairs[0];

		if (ArrayHelper.length(nominatedPairs) > 1)
		{
			for (int i = 1; i < ArrayHelper.length(nominatedPairs); i++)
			{
				ICECandidatePair currentPair = nominatedPairs[i];

				if (currentPair.getPriority() > selectedPair.getPriority())
				{
					selectedPair = currentPair;
				}
			}
		}

		return selectedPair;
	}

	/**
	 * Last outgoing Change Cipher Spec bytes, kept to build _lastDTLSFlight when the following
	 * Finished message is sent.
	 */
	private byte[] _lastDTLSCCS;
	/**
	 * Change Cipher Spec bytes followed by Finished bytes, resent by processDTLSData when the peer
	 * repeats its Change Cipher Spec.
	 */
	private byte[] _lastDTLSFlight;
	/**
	 * Set after an outgoing Change Cipher Spec and kept between calls, so a Finished message sent
	 * in the next batch is still captured.
	 */
	private boolean _nextMessageDTLSFinished;
	
	/**
	 * Only a DTLS server records flights; in every case the whole original buffer is sent.
	 * Example: a batch of Change Cipher Spec then Finished stores the first, sets the flag, then
	 * joins both into _lastDTLSFlight and clears the flag.
	 */
	private void sendDTLS(byte[] dtlsData) throws Exception
	{
		if (this.__dtlsServer != null)
		{
			ArrayList<byte[]> messages = DTLSMessageParser.splitBytesIntoDTLSMessages(dtlsData);
			for (byte[] message : messages)
			{ 
				// After a Change Cipher Spec, keep it together with the following
				// Finished message as the last flight.
				if (_nextMessageDTLSFinished)
				{
					byte[] finishedData = DTLSMessageParser.getFinishedData(message);
					if (finishedData != null)
					{
						_lastDTLSFlight = new byte[ArrayHelper.length(_lastDTLSCCS) + ArrayHelper.length(finishedData)];
						ByteArrays.copy(_lastDTLSCCS, 0, _lastDTLSFlight, 0, ArrayHelper.length(_lastDTLSCCS));
						ByteArrays.copy(finishedData, 0, _lastDTLSFlight, ArrayHelper.length(_lastDTLSCCS), ArrayHelper.length(finishedData));
					}
					_nextMessageDTLSFinished = false;
				}
				
				// Remember an outgoing Change Cipher Spec; the next message
				// is expected to be the Finished message.
				byte[] changeCipherSpecData = DTLSMessageParser.getChangeCipherSpecData(message);
				if (changeCipherSpecData != null)
				{
					_nextMessageDTLSFinished = true;

					// Only two messages are expected in such a flight; a larger batch is logged at
					// debug level and processed the same way.
					if (ListHelper.size(messages) > 2)
					{
						LogDispatcher.debug("Outgoing DTLS flight with a Change Cipher Spec message contains more than two messages.");
					}
					
					_lastDTLSCCS = changeCipherSpecData;
				}
				else
				{
					_nextMessageDTLSFinished = false;
				}
			}
		}

		sendRaw(dtlsData);
	}

	private void sendingSomething()
	{
		// Check for liveness and raise the dead component callback if nothing was received for too long.
		checkForLiveness();
	}

	/**
	 * Returns -1 without sending while closing or while no active pair exists, but throws when the
	 * broker itself reports -1. Otherwise it returns the broker's result.
	 */
	public int sendRaw(byte[] data) throws Exception
	{
		if (!getClosing())
		{
			ICECandidatePair activeCandidatePair = getActiveCandidatePair();

			if (activeCandidatePair != null)
			{
				// For a relayed local candidate the relay server address goes to the broker as the
				// source; other candidates pass null.
				TransportAddress sourceServer = activeCandidatePair.getLocalCandidate() instanceof ICEUdpRelayedCandidate ? ((ICEUdpRelayedCandidate)(activeCandidatePair.getLocalCandidate())).getServerAddress() : null;
				activeCandidatePair.notifyDataSent();

				int result = ((ICEUdpCandidate)activeCandidatePair.getLocalCandidate()).getMessageBroker().sendData(data, activeCandidatePair.getRemoteCandidate(), sourceServer);

				if (result == -1)
				{
					throw new Exception("Socket closed.");
				}

				return result;
			}
		}

		return -1;
	}

	/**
	 * Usable only while the SCTP manager exists, after doDtls has created it for Sctp and before
	 * close sets it to null.
	 */
	void sendSCTP(SendSCTPArgs sctpData) throws Exception
	{
		this.__sctpManager.sendData(sctpData);
	}

	/**
	 * Re-wires every current local candidate to this component, replacing the callbacks it had.
	 */
	public void setCandidateCallbacks()
	{
		setCandidateCallbacks(getCandidates());
	}

	/**
	 * Each callback forwards into this component and swallows exceptions, so a failing handler
	 * does not propagate into the candidate that raised the event.
	 */
	private void setCandidateCallbacks(ICECandidate candidate)
	{
		final ICEComponent component = this;
		candidate.setFindMatchingLocalCandidate(new WaitingImageCreator<String, Integer, ICECandidate>()
			{
				@Override
				public ICECandidate invoke(String p1, Integer p2)
				{
					try
					{
						return component.findMatchingLocalCandidate(p1, p2);
					}
					catch (Exception ex)
					{
					}

					return null;
				}
			});

		candidate.setFindMatchingCandidatePair(new FunctionChain<ICECandidatePair, ICECandidatePair>()
			{
				@Override
				public ICECandidatePair invoke(ICECandidatePair senderPair)
				{
					try
					{
						return component.findMatchingCandidatePair(senderPair);
					}
					catch (Exception ex)
					{
					}

					return null;
				}
			});

		candidate.setOnValidPairFound(new ConsumerChain<ICECandidatePair>()
			{
				@Override
				public void invoke(ICECandidatePair pair)
				{
					try
					{
						component.processValidPairFound(pair);
					}
					catch (Exception ex)
					{
					}
				}
			});

		candidate.setOnNominatedPairFound(new MulticastAction()
			{
				@Override
				public void invoke()
				{
					try
					{
						component.processNominatedPairFound();
					}
					catch (Exception ex)
					{
					}
				}
			});

		candidate.setOnRelayFailure(new ConsumerChain<ICECandidatePair>()
			{
				@Override
				public void invoke(ICECandidatePair pair)
				{
					try
					{
						component.processRelayFailure(pair);
					}
					catch (Exception ex)
					{
					}
				}
			});

		candidate.setOnSendRequest(new ConsumerChain<ICESendRequestArgs>()
			{
				@Override
				public void invoke(ICESendRequestArgs args)
				{
					try
					{
						component.processSendRequest(args);
					}
					catch (Exception ex)
					{
					}
				}
			});

		candidate.setOnSendResponse(new ConsumerChain<ICESendResponseArgs>()
			{
				@Override
				public void invoke(ICESendResponseArgs args)
				{
					try
					{
						component.processSendResponse(args);
					}
					catch (Exception ex)
					{
					}
				}
			});

		candidate.setOnSendData(new BiConsumerDataSend<byte[], TransportAddress, TransportAddress>()
			{
				@Override
				public void invoke(byte[] data, TransportAddress from, TransportAddress to)
				{
					try
					{
						component.processSendData(data, from, to);
					}
					catch (Exception ex)
					{
					}
				}
			});

		candidate.setOnSTUNMessage(new BiConsumerDataSend<STUNMessage, ICECandidate, TransportAddress>()
			{
				@Override
				public void invoke(STUNMessage message, ICECandidate fromCandidate, TransportAddress from)
				{
					try
					{
						component.processSTUNMessage(message, fromCandidate, from);
					}
					catch (Exception ex)
					{
					}
				}
			});
			
		candidate.setOnData(new BiConsumerDataSend<byte[], ICECandidate, TransportAddress>()
			{
				@Override
				public void invoke(byte[] current, ICECandidate fromCandidate, TransportAddress from)
				{
					try
					{
						component.processData(current, fromCandidate, from);
					}
					catch (Exception ex)
					{
					}
				}
			});

		candidate.setOnLearnedCandidate(new ConsumerChain<ICECandidate>()
			{
				@Override
				public void invoke(ICECandidate candidate)
				{
					try
					{
						component.processLearnedCandidate(candidate);
					}
					catch (Exception ex)
					{
					}
				}
			});
	}

	/**
	 * A null array is accepted and does nothing.
	 */
	private void setCandidateCallbacks(ICECandidate[] candidates)
	{
		if (candidates != null)
		{
			for (ICECandidate candidate : candidates)
			{
				setCandidateCallbacks(candidate);
			}
		}
	}

	private void setCheckList(ICECheckList value)
	{
		_checkList = value;
	}

	/**
	 * Pushes the new flag to every stored candidate through updateCandidateProps.
	 */
	public void setClosing(boolean value)
	{
		this.__closing = value;

		updateCandidateProps();
	}

	void setCname(String value)
	{
		this.__cname = value;

		updateCandidateProps();
	}

	/**
	 * One-way: nothing in this class clears it, and once set, doDtls no longer logs handshake
	 * failures.
	 */
	public void setCompleted()
	{
		this.__completed = true;
	}

	void setDisableKeepAliveThread(boolean value)
	{
		this.__disableKeepAliveThread = value;

		updateCandidateProps();
	}

	void setDtlsLocalFingerprint(String value)
	{
		_dtlsLocalFingerprint = value;
	}

	void setDtlsLocalFingerprintAlgorithm(String value)
	{
		_dtlsLocalFingerprintAlgorithm = value;
	}

	void setDtlsRemoteFingerprint(String value)
	{
		_dtlsRemoteFingerprint = value;
	}

	void setDtlsRemoteFingerprintAlgorithm(String value)
	{
		_dtlsRemoteFingerprintAlgorithm = value;
	}

	public void setEncryptor(Encryptor value)
	{
		_encryptor = value;
	}

	private void setId(int value)
	{
		_id = value;
	}

	void setMediaStreamIndex(int value)
	{
		_mediaStreamIndex = value;
	}

	void setOnDeadComponent(MulticastAction value)
	{
		_onDeadComponent = value;
	}

	void setOnDTLSEncryptionMode(ConsumerChain<EncryptionMode> value)
	{
		_onDTLSEncryptionMode = value;
	}

	void setOnDTLSFinished(MulticastAction value)
	{
		_onDTLSFinished = value;
	}

	void setOnRelayFailure(MulticastAction value)
	{
		_onRelayFailure = value;
	}

	void setOnRTCPPackets(BiConsumerDataSend<RTCPPacket[], ICECandidate, TransportAddress> value)
	{
		_onRTCPPackets = value;
	}

	void setOnRTPPacket(BiConsumerDataSend<RTPPacket, ICECandidate, TransportAddress> value)
	{
		_onRTPPacket = value;
	}

	void setOnSCTPFinished(MulticastAction value)
	{
		_onSCTPFinished = value;
	}

	void setOnSCTPMessage(BiCallback<SCTPMessage, Integer> value)
	{
		_onSCTPMessage = value;
	}

	void setOnSTUNMessage(BiConsumerDataSend<STUNMessage, ICECandidate, TransportAddress> value)
	{
		_onSTUNMessage = value;
	}

	void setPassword(String value)
	{
		this.__password = value;

		updateCandidateProps();
	}

	void setProtocol(StreamProtocol value)
	{
		_protocol = value;
	}

	void setRole(ICEAgentRole value)
	{
		this.__role = value;

		updateCandidateProps();
	}

	void setSctpChannelCount(int value)
	{
		_sctpChannelCount = value;
	}

	void setSctpMaxMessageSize(long value)
	{
		_sctpMaxMessageSize = value;
	}

	void setSctpPort(int value)
	{
		_sctpPort = value;
	}

	void setSctpProtocol(String value)
	{
		_sctpProtocol = value;
	}

	void setSdpMediaType(String value)
	{
		_sdpMediaType = value;
	}

	void setSuppressPrivateCandidates(boolean value)
	{
		_suppressPrivateCandidates = value;
	}

	void setSuppressPublicCandidates(boolean value)
	{
		_suppressPublicCandidates = value;
	}

	void setSuppressRelayCandidates(boolean value)
	{
		_suppressRelayCandidates = value;
	}

	void setTieBreaker(long value)
	{
		this.__tieBreaker = value;

		updateCandidateProps();
	}

	void setUseDtls(boolean value)
	{
		_useDtls = value;
	}

	void setUsername(String value)
	{
		this.__username = value;

		updateCandidateProps();
	}

	private void setValidList(ICEValidList value)
	{
		_validList = value;
	}

	/**
	 * The state check under the lock lets only the first call from Inactive start a thread. The
	 * thread is a daemon, so a pending handshake does not keep the process alive.
	 */
	public void startDtls()
	{
		synchronized (this.__dtlsStateLock)
		{
			if (!Objects.equals(this.__dtlsState, ICEDtlsHandshakeState.Inactive))
			{
				return;
			}

			this.__dtlsState = ICEDtlsHandshakeState.Running;
		}

		final ICEComponent component = this;
		this.__dtlsThread = new LoopThread(new ConsumerChain<LoopThread>()
			{
				@Override
				public void invoke(LoopThread task)
				{
					try
					{
						component.doDtls(task);
					}
					catch (Exception ex)
					{
					}
				}
			});

		this.__dtlsThread.setDaemon(true);
		this.__dtlsThread.start();
	}

	@Override
	public String toString()
	{
		// The component id as text.
		return IntegerStrings.integerToString(getId());
	}

	private void updateCandidateProps(ICECandidate[] candidates)
	{
		if (candidates != null)
		{
			for (ICECandidate candidate : candidates)
			{
				updateCandidateProps(candidate);
			}
		}
	}

	public void updateCandidateProps()
	{
		updateCandidateProps(getCandidates());
	}

	/**
	 * Copies the seven shared settings from the component onto one candidate; called for each new
	 * candidate and for all candidates when one of these settings changes.
	 */
	private void updateCandidateProps(ICECandidate candidate)
	{
		candidate.setRole(getRole());
		candidate.setCname(getCname());
		candidate.setUsername(getUsername());
		candidate.setPassword(getPassword());
		candidate.setTieBreaker(getTieBreaker());
		candidate.setDisableKeepAliveThread(getDisableKeepAliveThread());
		candidate.setClosing(getClosing());
	}

	/**
	 * Uses the same role mapping as initializeDtls but leaves the encryption modes and certificate
	 * unchanged. It only affects later reads of __dtlsIsServer in doDtls.
	 */
	public void updateDtls(EncryptionRole role)
	{
		if (Objects.equals(role, EncryptionRole.Active))
		{
			this.__dtlsIsServer = false;
		}
		else if (Objects.equals(role, EncryptionRole.Passive))
		{
			this.__dtlsIsServer = true;
		}
	}
}
