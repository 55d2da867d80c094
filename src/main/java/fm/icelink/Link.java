/*
 * Runs one ICE connection for a set of media streams by driving an ICEAgent and turning its
 * callbacks into link-level events. initializeInternal resolves the configured server addresses
 * one by one through DNS and fills a shared array; only after every lookup has called back does it
 * signal completion, and createAgent then reads that array. createInternal and acceptInternal
 * build the agent on first use, choosing its role, attach the event forwarders and hand the
 * caller's callbacks to the agent through named dynamic values on the request args. Agent events
 * for candidates, local addresses, up/down and received RTP, RTCP and SCTP traffic are translated
 * back into Stream objects and raised both on the owning Stream and on the link.
 */
package fm.icelink;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.BiCallback;
import app.chat.ConsumerChain;
import app.chat.DnsResolver;
import app.chat.Holder;
import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.MulticastAction;
import app.chat.SafeCast;
import app.chat.Strings;
import app.chat.ValueHolder;

/** 
 * Represents an ICE link.
 * 
 */
public class Link extends BaseLink {

	/**
	 * Key under which setStream stores the link's own Stream on each ICEMediaStream, so getStream
	 * can map agent traffic back to it.
	 */
	private static String _streamKey = "fm.icelink.stream";
	private ICEAgent _agent = null;
	/**
	 * One slot per configured server address, in the same order; filled by dnsResolveCallback and
	 * passed to the agent and to each media stream when they are built.
	 */
	private TransportAddress[] _resolvedServerAddresses;
	/**
	 * Count of DNS lookups still pending; changed only while holding _resolvesRemainingLock once
	 * lookups are running, and completion fires when it reaches zero.
	 */
	private int _resolvesRemaining = 0;
	private java.lang.Object _resolvesRemainingLock = new java.lang.Object();
    
	@Override
	void acceptInternal(AcceptArgs args, final MulticastAction success, final ConsumerChain<Exception> failure) throws Exception {
		
		// The agent is created only once; a later create or accept on the same link reuses it and
		// its attached handlers.
		if (_agent == null) {

			// Accepting without having created first means the remote side made the offer, so the
			// agent takes the controlled role.
			_agent = createAgent(ICEAgentRole.Controlled);
			attachEvents();

		}

		final Link link = this;

		ICEAcceptArgs acceptArgs = new ICEAcceptArgs(args.getOfferAnswer());
		acceptArgs.setOnFailure(new ConsumerChain<ICEAcceptFailureArgs>() {
            @Override
            public void invoke(ICEAcceptFailureArgs x) {
                try {
                    link.onAcceptInternalFailure(x);
                } catch (Exception e) {}
            }
        });
		acceptArgs.setOnSuccess(new ConsumerChain<ICEAcceptSuccessArgs>() {
            @Override
            public void invoke(ICEAcceptSuccessArgs x) {
                try {
                    link.onAcceptInternalSuccess(x);
                } catch (Exception e) {}
            }
        });
		// The caller's callbacks ride on the args under "success" and "failure" so
		// onAcceptInternalSuccess or onAcceptInternalFailure can read them back when the agent
		// responds.
		acceptArgs.setDynamicValue("success", success);
		acceptArgs.setDynamicValue("failure", failure);
		_agent.accept(acceptArgs);
	}
    
	@Override
	void addRemoteCandidateInternal(Candidate candidate) {
		// Relies on _agent already existing, which createInternal or acceptInternal ensures.
		_agent.addRemoteCandidate(candidate);
	}

	/**
	 * Wires every agent event to the matching private handler on this link. Each forwarder catches
	 * and drops any exception its handler throws, so a failing handler does not propagate back
	 * into the agent.
	 */
	private void attachEvents() {

		final Link link = this;

		_agent.removeOnInit(new ConsumerChain<ICEAgentInitArgs>() {
            @Override
            public void invoke(ICEAgentInitArgs x) {
                try {
                    link.onAgentInit(x);
                } catch (Exception e) {}
            }
        });
		_agent.removeOnUp(new ConsumerChain<ICEAgentUpArgs>() {
            @Override
            public void invoke(ICEAgentUpArgs x) {
                try {
                    link.onAgentUp(x);
                } catch (Exception e) {}
            }
        });
		_agent.removeOnCandidate(new ConsumerChain<ICEAgentCandidateArgs>() {
            @Override
            public void invoke(ICEAgentCandidateArgs x) {
                try {
                    link.onAgentCandidate(x);
                } catch (Exception e) {}
            }
        });
		_agent.removeOnLocalAddresses(new ConsumerChain<ICEAgentLocalAddressesArgs>() {
            @Override
            public void invoke(ICEAgentLocalAddressesArgs x) {
                try {
                    link.onAgentLocalAddresses(x);
                } catch (Exception e) {}
            }
        });
		_agent.removeOnReceiveRTP(new ConsumerChain<ICEAgentReceiveRTPArgs>() {
            @Override
            public void invoke(ICEAgentReceiveRTPArgs x) {
                try {
                    link.onAgentReceiveRTP(x);
                } catch (Exception e) {}
            }
        });
		_agent.removeOnReceiveRTCP(new ConsumerChain<ICEAgentReceiveRTCPArgs>() {
            @Override
            public void invoke(ICEAgentReceiveRTCPArgs x) {
                try {
                    link.onAgentReceiveRTCP(x);
                } catch (Exception e) {}
            }
        });
		_agent.removeOnReceiveSCTP(new ConsumerChain<ICEAgentReceiveSCTPArgs>() {
            @Override
            public void invoke(ICEAgentReceiveSCTPArgs x) {
                try {
                    link.onAgentReceiveSCTP(x);
                } catch (Exception e) {}
            }
        });
		_agent.removeOnDown(new ConsumerChain<ICEAgentDownArgs>() {
            @Override
            public void invoke(ICEAgentDownArgs x) {
                try {
                    link.onAgentDown(x);
                } catch (Exception e) {}
            }
        });
		_agent.addOnInit(new ConsumerChain<ICEAgentInitArgs>() {
            @Override
            public void invoke(ICEAgentInitArgs x) {
                try {
                    link.onAgentInit(x);
                } catch (Exception e) {}
            }
        });
		_agent.addOnUp(new ConsumerChain<ICEAgentUpArgs>() {
            @Override
            public void invoke(ICEAgentUpArgs x) {
                try {
                    link.onAgentUp(x);
                } catch (Exception e) {}
            }
        });
		_agent.addOnCandidate(new ConsumerChain<ICEAgentCandidateArgs>() {
            @Override
            public void invoke(ICEAgentCandidateArgs x) {
                try {
                    link.onAgentCandidate(x);
                } catch (Exception e) {}
            }
        });
		_agent.addOnLocalAddresses(new ConsumerChain<ICEAgentLocalAddressesArgs>() {
            @Override
            public void invoke(ICEAgentLocalAddressesArgs x) {
                try {
                    link.onAgentLocalAddresses(x);
                } catch (Exception e) {}
            }
        });
		_agent.addOnReceiveRTP(new ConsumerChain<ICEAgentReceiveRTPArgs>() {
            @Override
            public void invoke(ICEAgentReceiveRTPArgs x) {
                try {
                    link.onAgentReceiveRTP(x);
                } catch (Exception e) {}
            }
        });
		_agent.addOnReceiveRTCP(new ConsumerChain<ICEAgentReceiveRTCPArgs>() {
            @Override
            public void invoke(ICEAgentReceiveRTCPArgs x) {
                try {
                    link.onAgentReceiveRTCP(x);
                } catch (Exception e) {}
            }
        });
		_agent.addOnReceiveSCTP(new ConsumerChain<ICEAgentReceiveSCTPArgs>() {
            @Override
            public void invoke(ICEAgentReceiveSCTPArgs x) {
                try {
                    link.onAgentReceiveSCTP(x);
                } catch (Exception e) {}
            }
        });
		_agent.addOnDown(new ConsumerChain<ICEAgentDownArgs>() {
            @Override
            public void invoke(ICEAgentDownArgs x) {
                try {
                    link.onAgentDown(x);
                } catch (Exception e) {}
            }
        });

	}
    
	@Override
	void closeInternal(CloseArgs args, final ConsumerChain<Exception> complete) {
		
		// With no agent there is nothing to disconnect, so completion is reported at once with a
		// null exception.
		if (_agent == null) {
			complete.invoke(null);			
		} else {

			final Link link = this;

			ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs(args.getReason());
			disconnectArgs.setOnComplete(new ConsumerChain<ICEDisconnectCompleteArgs>() {
                @Override
                public void invoke(ICEDisconnectCompleteArgs x) {
                    try {
                        link.onDisconnectComplete(x);
                    } catch (Exception e) {}
                }
            });
			// Stored on the args so onDisconnectComplete can find the caller's callback when the
			// agent finishes.
			disconnectArgs.setDynamicValue("complete", complete);
			_agent.disconnect(disconnectArgs);	

		}

	}

	/**
	 * Reads _resolvedServerAddresses, so initializeInternal must have completed before this runs.
	 * getMediaStreams also registers each link Stream on its ICE stream as a side effect.
	 */
	private ICEAgent createAgent(ICEAgentRole role) throws Exception {
		
		CandidateMode candidateMode = getCandidateMode();
			
		ICEAgent agent = new ICEAgent(
			role,
			_resolvedServerAddresses,
			getMediaStreams(),
			getRelayUsernames(),
			getRelayRealms(),
			getRelayPasswords(),
			getDtlsCertificate(),
			candidateMode == null ? candidateMode == CandidateMode.Early : candidateMode.equals(CandidateMode.Early),
			getEarlyCandidatesTimeout(),
			getVirtualAdapters(),
			getSuppressPrivateCandidates(),
			getSuppressPublicCandidates(),
			getSuppressRelayCandidates(),
			getDisableAutomaticReports());

		return agent;

	}
    
	@Override
	void createInternal(CreateArgs args, boolean controlling, final ConsumerChain<OfferAnswer> success, final ConsumerChain<Exception> failure) throws Exception {
		
		if (_agent == null) {

			// A controlling link produces the offer and a controlled one the answer, which the
			// failure handler uses to word its message.
			_agent = createAgent(controlling ? ICEAgentRole.Controlling : ICEAgentRole.Controlled);
			attachEvents();

		}

		final Link link = this;

		ICECreateArgs createArgs = new ICECreateArgs();
		createArgs.setOnFailure(new ConsumerChain<ICECreateFailureArgs>() {
            @Override
            public void invoke(ICECreateFailureArgs x) {
                try {
                    link.onCreateInternalFailure(x);
                } catch (Exception e) {}
            }
        });
		createArgs.setOnSuccess(new ConsumerChain<ICECreateSuccessArgs>() {
            @Override
            public void invoke(ICECreateSuccessArgs x) {
                try {
                    link.onCreateInternalSuccess(x);
                } catch (Exception e) {}
            }
        });
		createArgs.setDynamicValue("success", success);
		createArgs.setDynamicValue("failure", failure);
		_agent.create(createArgs);

	}

	/**
	 * Called once per server address by the DNS resolver. Fills this address's slot and, when it
	 * is the last lookup outstanding, invokes the completion callback with this link.
	 */
	private void dnsResolveCallback(String[] addresses, java.lang.Object stateObject) {

		LinkInitializeState state = (LinkInitializeState)stateObject;

		// fallback to loopback
		if (addresses == null || ArrayHelper.length(addresses) == 0) {
			
			String resolvedAddress = "127.0.0.1";

			if (TransportAddress.isIPAddress(state.getHost())) {
				resolvedAddress = state.getHost();
			}
			else {
				LogDispatcher.warn("Server address '{0}' could not be resolved. Defaulting to '{1}'.", new String[] { state.getHost(), resolvedAddress });
			}
			
			addresses = new String[] { resolvedAddress };

		}

		// Only the first resolved address is kept; any others returned by DNS are ignored.
		TransportAddress finalAddress = new TransportAddress(addresses[0], state.getPort());

		// Logs only when the host text differs from the final address string, i.e. when DNS
		// actually mapped a name to something else.
		if (state.getHost() == null ? state.getHost() != finalAddress.toString() : !state.getHost().equals(finalAddress.toString()))
		{
			LogDispatcher.info("Server address '{0}' resolved to {1}.", new String[] { state.getHost(), finalAddress.toString() });
		}

		synchronized(_resolvesRemainingLock) {

			// The slot comes from the index captured in the state, so callbacks arriving out of
			// order still land in the right position.
			_resolvedServerAddresses[state.getIndex()] = finalAddress;
			_resolvesRemaining--;

			// Only the callback that brings the count to zero falls through to completion, so
			// completion runs once even when lookups finish concurrently.
			if (_resolvesRemaining > 0) {
				return;
			}

		}

		if (state.getComplete() != null) {
			state.getComplete().invoke(this);
		}

	}
        
	/**
	 * Looks up the negotiated stream by position; it stays null when negotiation has not produced
	 * a list or the index is beyond it. The packets are raised first on the link's own Stream and
	 * then as a link-wide event.
	 */
	private void doRaiseReceiveRTCP(RTCPPacket[] packets, ICEMediaStream iceMediaStream, int portIndex, int streamIndex) {

		Stream stream = Stream.fromICEMediaStream(iceMediaStream);

		Stream negotiatedStream = null;

		Stream[] negotiatedStreams = getNegotiatedStreams();
		if (negotiatedStreams != null && streamIndex < ArrayHelper.length(negotiatedStreams)) {
			negotiatedStream = negotiatedStreams[streamIndex];
		}

		getStream(iceMediaStream).doRaiseReceiveRTCP(
			this,
			packets,
			portIndex,
			negotiatedStream);

		raiseReceiveRTCP(
			packets,
			stream,
			portIndex,
			negotiatedStream);

	}

	/**
	 * Same flow as the RTCP path, plus the StreamFormat whose payload type matches the received
	 * media format, which is null when no format matches.
	 */
	private void doRaiseReceiveRTP(RTPPacket packet, ICEMediaStream iceMediaStream, ICEMediaFormat iceMediaFormat, int portIndex, int streamIndex) {

		Stream stream = Stream.fromICEMediaStream(iceMediaStream);

		StreamFormat format = getMatchingStreamFormat(stream, iceMediaFormat);

		Stream negotiatedStream = null;
			
		Stream[] negotiatedStreams = getNegotiatedStreams();
		if (negotiatedStreams != null && streamIndex < ArrayHelper.length(negotiatedStreams)) {
			negotiatedStream = negotiatedStreams[streamIndex];
		}

		getStream(iceMediaStream).doRaiseReceiveRTP(
			this,
			packet,
			portIndex,
			negotiatedStream,
			format);

		raiseReceiveRTP(
			packet,
			stream,
			portIndex,
			negotiatedStream,
			format);

	}

	/**
	 * Same flow as the RTCP path, carrying the SCTP channel index through to both the stream and
	 * the link events.
	 */
	private void doRaiseReceiveSCTP(SCTPMessage message, int channelIndex, ICEMediaStream iceMediaStream, int portIndex, int streamIndex) {

		Stream stream = Stream.fromICEMediaStream(iceMediaStream);

		Stream negotiatedStream = null;
			
		Stream[] negotiatedStreams = getNegotiatedStreams();
		if (negotiatedStreams != null && streamIndex < ArrayHelper.length(negotiatedStreams)) {
			negotiatedStream = negotiatedStreams[streamIndex];
		}

		getStream(iceMediaStream).doRaiseReceiveSCTP(
			this,
			message,
			channelIndex,
			portIndex,
			negotiatedStream);

		raiseReceiveSCTP(
			message,
			channelIndex,
			stream,
			portIndex,
			negotiatedStream);

	}

	/**
	 * Server-reflexive and peer-reflexive types both map to Public, relayed maps to Relay, and any
	 * other string is reported as Private.
	 */
	private CandidateType getCandidateTypeFromSDP(String sdpCandidateType) {

		if (sdpCandidateType == null ? sdpCandidateType == SDPCandidateType.getServerReflexive() : sdpCandidateType.equals(SDPCandidateType.getServerReflexive())) {
			return CandidateType.Public;
		}
		else if (sdpCandidateType == null ? sdpCandidateType == SDPCandidateType.getPeerReflexive() : sdpCandidateType.equals(SDPCandidateType.getPeerReflexive())) {
			return CandidateType.Public;
		}
		else if (sdpCandidateType == null ? sdpCandidateType == SDPCandidateType.getRelayed() : sdpCandidateType.equals(SDPCandidateType.getRelayed())) {
			return CandidateType.Relay;
		}
		else {
			return CandidateType.Private;
		}

	}

	/** 
	 * Gets a value indicating whether any stream is using relay candidates.
	 * 
	 */
	public boolean getIsRelayed() {
		
		// A null result from getIsStreamRelayed counts as not relayed.
		boolean[] streamRelayed = getIsStreamRelayed();
		
		if (streamRelayed != null) {

			for (int i = 0; i < ArrayHelper.length(streamRelayed); i++) {

				if (streamRelayed[i]) {
					return true;
				}

			}

		}

		return false;

	}
	
	/** 
	 * Gets a value indicating whether each pair of local and remote candidates are using relay candidates.
	 * 
	 */
	public boolean[] getIsStreamRelayed() {

		CandidateType[] localCandidateTypes = getLocalCandidateTypes();
		CandidateType[] remoteCandidateTypes = getRemoteCandidateTypes();

		// Local and remote lists are built component by component from the same active pairs, so
		// differing lengths make a per-stream pairing meaningless and null is returned.
		if (ArrayHelper.length(localCandidateTypes) != ArrayHelper.length(remoteCandidateTypes)) {
			return null;
		}

		boolean[] streamRelayed = new boolean[ArrayHelper.length(localCandidateTypes)];

		for (int i = 0; i < ArrayHelper.length(streamRelayed); i++) {

			CandidateType localCandidateType = localCandidateTypes[i];
			CandidateType remoteCandidateType = remoteCandidateTypes[i];

			// A pair counts as relayed if either end is a relay candidate; for example local
			// [Private, Relay] and remote [Public, Public] give [false, true].
			streamRelayed[i] = (localCandidateType == null ? localCandidateType == CandidateType.Relay : localCandidateType.equals(CandidateType.Relay)) || (remoteCandidateType == null ? remoteCandidateType == CandidateType.Relay : remoteCandidateType.equals(CandidateType.Relay));

		}

		return streamRelayed;

	}

	/** 
	 * Gets the local link candidates.
	 * 
	 */
	public Candidate[] getLocalCandidates() {

		// One entry per component that has an active candidate pair, walking streams and then
		// their components in order; the result is empty before the agent exists.
		ArrayList<Candidate> candidates = new ArrayList<Candidate>();

		if (_agent != null && _agent.getMediaStreams() != null) {

			ICEMediaStream[] mediaStreams = _agent.getMediaStreams();
			for (ICEMediaStream mediaStream : mediaStreams) {

				for (ICEComponent component : mediaStream.getComponents()) {

					if (component.getActiveCandidatePair() != null) {

						ICECandidate localCandidate = component.getActiveCandidatePair().getLocalCandidate();
						if (localCandidate != null) {
							candidates.add(localCandidate.toCandidate());
						}

					}

				}

			}

		}

		return candidates.toArray(new Candidate[0]);

	}
	
	/** 
	 * Gets the local link candidate types.
	 * 
	 */
	public CandidateType[] getLocalCandidateTypes() {

		// Built in the same stream and component order as getLocalCandidates, one type per
		// component with an active pair.
		ArrayList<CandidateType> candidateTypes = new ArrayList<CandidateType>();

		if (_agent != null && _agent.getMediaStreams() != null) {

			ICEMediaStream[] mediaStreams = _agent.getMediaStreams();
			for (ICEMediaStream mediaStream : mediaStreams) {

				for (ICEComponent component : mediaStream.getComponents()) {

					if (component.getActiveCandidatePair() != null) {

						CandidateType candidateType = getCandidateTypeFromSDP(
							SDPCandidateType.getCandidateTypeForCandidate(
								component.getActiveCandidatePair().getLocalCandidate()));

						candidateTypes.add(candidateType);

					}

				}

			}

		}

		return candidateTypes.toArray(new CandidateType[0]);

	}

	/**
	 * Returns the first format whose payload type equals the received RTP payload type, or null
	 * when none matches.
	 */
	private StreamFormat getMatchingStreamFormat(Stream stream, ICEMediaFormat iceMediaFormat) {
		
		for (StreamFormat streamFormat : stream.getFormats()) {

			if (streamFormat.getPayloadType() == iceMediaFormat.getRtpPayloadType()) {
				return streamFormat;
			}

		}

		return null;

	}
    
	/**
	 * Converts each link Stream into an ICEMediaStream. The next free dynamic payload type is
	 * threaded from one stream to the next through the holder, starting at 96, and each stream
	 * gets the next track index.
	 */
	private ICEMediaStream[] getMediaStreams() {

		int trackIndex = 0;

		ArrayList<ICEMediaStream> iceMediaStreams = new ArrayList<ICEMediaStream>();
		
		int dynamicPayloadType = 96;

		Stream[] streams = getStreams();		
		for (Stream stream : streams) {

			ValueHolder holder = new ValueHolder(0);

			ICEMediaStream iceStream = Stream.toICEMediaStream(stream, dynamicPayloadType, holder, _resolvedServerAddresses, trackIndex++);
			// The conversion leaves the next unused dynamic payload type in the holder, so the
			// following stream does not reuse numbers already assigned.
			dynamicPayloadType = holder.getValue();

			StreamProtocol protocol = iceStream.getProtocol();
				
			// SCTP streams take the SCTP port range; all other protocols take the RTP range.
			if (protocol == null ? protocol == StreamProtocol.Sctp : protocol.equals(StreamProtocol.Sctp)) {
				iceStream._portMin = getSctpPortMin();
				iceStream._portMax = getSctpPortMax();
			}
			else {
				iceStream._portMin = getRtpPortMin();
				iceStream._portMax = getRtpPortMax();
			}

			iceStream._maxQueuedPackets = stream.getMaxQueuedPackets();
			iceStream.setDisableKeepAliveThread(stream.getDisableKeepAliveThread());
				
			iceMediaStreams.add(iceStream);

			// Lets agent callbacks that carry only the ICEMediaStream find the original Stream
			// again through getStream.
			setStream(iceStream, stream);

		}

		return iceMediaStreams.toArray(new ICEMediaStream[0]);

	}

	/** 
	 * Gets the remote link candidates.
	 * 
	 */
	public Candidate[] getRemoteCandidates() {

		// Mirror of getLocalCandidates using the remote end of each active pair.
		ArrayList<Candidate> candidates = new ArrayList<Candidate>();

		if (_agent != null && _agent.getMediaStreams() != null) {

			ICEMediaStream[] mediaStreams = _agent.getMediaStreams();
			for (ICEMediaStream mediaStream : mediaStreams) {

				for (ICEComponent component : mediaStream.getComponents()) {

					if (component.getActiveCandidatePair() != null) {

						ICECandidate remoteCandidate = component.getActiveCandidatePair().getRemoteCandidate();
						if (remoteCandidate != null) {
							candidates.add(remoteCandidate.toCandidate());
						}

					}

				}

			}

		}

		return candidates.toArray(new Candidate[0]);

	}
	
	/** 
	 * Gets the remote link candidate types.
	 * 
	 */
	public CandidateType[] getRemoteCandidateTypes() {

		ArrayList<CandidateType> candidateTypes = new ArrayList<CandidateType>();

		if (_agent != null && _agent.getMediaStreams() != null) {

			ICEMediaStream[] mediaStreams = _agent.getMediaStreams();
			for (ICEMediaStream mediaStream : mediaStreams) {

				for (ICEComponent component : mediaStream.getComponents()) {

					if (component.getActiveCandidatePair() != null) {

						CandidateType candidateType = getCandidateTypeFromSDP(
							SDPCandidateType.getCandidateTypeForCandidate(
								component.getActiveCandidatePair().getRemoteCandidate()));

						candidateTypes.add(candidateType);

					}

				}

			}

		}

		return candidateTypes.toArray(new CandidateType[0]);

	}

	private Stream getStream(ICEMediaStream iceMediaStream) {
		// Yields null when nothing of type Stream was stored under the key.
		return SafeCast.castOrNull(iceMediaStream.getDynamicValue(_streamKey), Stream.class);
	}
    
	@Override
	void initializeInternal(final ConsumerChain<Link> complete) {

		LogDispatcher.debug("Link initializing with LAN/WAN support.");

		final Link link = this;
		
		String[] serverAddresses = getServerAddresses();
		
		// With no servers configured, the resolved array is empty and completion is reported
		// straight away without any DNS lookup.
		if (serverAddresses == null || ArrayHelper.length(serverAddresses) == 0) {
			
			_resolvesRemaining = 0;
			_resolvedServerAddresses = new TransportAddress[_resolvesRemaining];

			if (complete != null) {
				complete.invoke(this);
			}

			return;

		}

		// The counter is set to the full count before any lookup starts, so an early callback
		// cannot drive it to zero while later lookups are still being issued.
		_resolvesRemaining = ArrayHelper.length(serverAddresses);
		_resolvedServerAddresses = new TransportAddress[_resolvesRemaining];

		for (int i = 0; i < ArrayHelper.length(serverAddresses); i++) {

			String address = serverAddresses[i];
			Holder<String> host = new Holder<String>(null);
			ValueHolder port = new ValueHolder(0);

			boolean valid = BaseConference.parseAddress(address, host, port);

			String realHost = host.getValue();
			int realPort = port.getValue();
			
			// An unparseable address is still passed to the resolver with a null host and port 0,
			// so its slot and the pending count still go through dnsResolveCallback.
			if (!valid) {
				realHost = null;
				realPort = 0;
				LogDispatcher.warn("Could not parse server address '{0}'.", new String[] { address });
			}

			LinkInitializeState state = new LinkInitializeState();
			state.setComplete(complete);
			state.setHost(realHost);
			state.setPort(realPort);
			state.setIndex(i);

			DnsResolver.resolve(
				realHost,
				new BiCallback<String[], java.lang.Object>() {
					@Override
					public void invoke(String[] x, java.lang.Object y) {
						try {
							link.dnsResolveCallback(x, y);
						} catch (Exception e) {}
					}
				},
				state);

		}

	}
        
	/**
	 * Disconnects the agent before reporting failure. A controlling agent was accepting an answer
	 * and a controlled one an offer, so the message reads, for example, "Could not accept offer."
	 * followed by the agent's exception message, with that exception kept as the cause.
	 */
	private void onAcceptInternalFailure(ICEAcceptFailureArgs args) {

        String failureMsg;

        ICEAgentRole role = _agent.getRole();
        if (role == null ? role == ICEAgentRole.Controlling : role.equals(ICEAgentRole.Controlling)) {
            failureMsg = "Could not accept answer.";
        }
        else {
            failureMsg = "Could not accept offer.";
        }

        _agent.disconnect(new ICEDisconnectArgs(failureMsg));

		ConsumerChain<Exception> failure = (ConsumerChain<Exception>)args.getDynamicValue("failure");
		// Both callbacks are cleared so the args no longer hold them once one has been taken.
		args.unsetDynamicValue("success");
		args.unsetDynamicValue("failure");
        failure.invoke(new Exception(Strings.format("{0} {1}", (Object)failureMsg, (Object)args.getException().getMessage()), args.getException()));

	}

	/**
	 * Reads the stored success action, clears both stored callbacks, then signals success with no
	 * payload.
	 */
	private void onAcceptInternalSuccess(ICEAcceptSuccessArgs args) {
        MulticastAction success = (MulticastAction)args.getDynamicValue("success");
		args.unsetDynamicValue("success");
		args.unsetDynamicValue("failure");
		success.invoke();
	}
    
	private void onAgentCandidate(ICEAgentCandidateArgs args) {
		raiseCandidate(args.getCandidate());
	}
    
	/**
	 * The reason is appended only when present, e.g. reason "timeout" gives "Link closed.
	 * (timeout)". Dead-stream and relay-failure flags are forwarded from the agent, and the other
	 * flags passed are fixed at false.
	 */
	private void onAgentDown(ICEAgentDownArgs args) {

		String error = "Link closed.";
		if (!Strings.isNullOrEmpty(args.getReason())) {
			error = Strings.concat(error, " (", args.getReason(), ")");
		}
		Exception ex = new Exception(error);

		this.raiseDown(
			ex,
			args.getReason(),
			false,
			false,
			args.getDeadStreamDetected(),
			args.getRelayFailureDetected(),
			false);

	}
    
	private void onAgentInit(ICEAgentInitArgs args) {
		ICEAgentRole role = args.getRole();
		// Raises init with true only for the controlling role; a null role gives false.
		raiseInit(
			role == null ? role == ICEAgentRole.Controlling : role.equals(ICEAgentRole.Controlling));
	}

	/**
	 * Offers the agent's local IP addresses to listeners, which return the list to keep; the kept
	 * strings are mapped back to ICELocalAddress objects and written into the args for the agent
	 * to use.
	 */
	private void onAgentLocalAddresses(ICEAgentLocalAddressesArgs args) {

		ArrayList<ICELocalAddress> addresses = new ArrayList<ICELocalAddress>();
		ListHelper.addAll(addresses, args.getLocalAddresses());

		String[] ipv4Addresses = new String[ListHelper.size(addresses)];
		for (int i = 0; i < ArrayHelper.length(ipv4Addresses); i++) {
			ipv4Addresses[i] = ((ICELocalAddress) ListHelper.asList(addresses).get(i)).getIPAddress();
		}

		String[] realIpv4Addresses = raiseLocalAddresses(ipv4Addresses);

		ICELocalAddress[] realAddresses = new ICELocalAddress[ArrayHelper.length(realIpv4Addresses)];

		// Each kept IP string is matched against every original address; if two share an IP the
		// later one wins, and a returned string with no match leaves its slot null.
		for (int i = 0; i < ArrayHelper.length(realIpv4Addresses); i++) {

			for (ICELocalAddress address : addresses) {

				String realIpv4Address = realIpv4Addresses[i];
				if (realIpv4Address == null ? realIpv4Address == address.getIPAddress() : realIpv4Address.equals(address.getIPAddress())) {
					realAddresses[i] = address;
				}

			}

		}

		args.setLocalAddresses(realAddresses);

	}

	private void onAgentReceiveRTCP(ICEAgentReceiveRTCPArgs args) {
		// The agent's stream index is passed on as the port index and its media index as the
		// stream index used for the negotiated-stream lookup; the RTP and SCTP handlers below map
		// them the same way.
		doRaiseReceiveRTCP(
			args.getPackets(),
			args.getMediaStream(),
			args.getStreamIndex(),
			args.getMediaIndex());
	}

	private void onAgentReceiveRTP(ICEAgentReceiveRTPArgs args) {
		doRaiseReceiveRTP(
			args.getPacket(),
			args.getMediaStream(),
			args.getMediaFormat(),
			args.getStreamIndex(),
			args.getMediaIndex());
	}

	private void onAgentReceiveSCTP(ICEAgentReceiveSCTPArgs args) {
		doRaiseReceiveSCTP(
			args.getMessage(),
			args.getChannelIndex(),
			args.getMediaStream(),
			args.getStreamIndex(),
			args.getMediaIndex());
	}
    
	/**
	 * Disabled media streams are left out of the negotiated list, so negotiated-stream positions
	 * count enabled streams only.
	 */
	private void onAgentUp(ICEAgentUpArgs args) {

		ArrayList<Stream> streams = new ArrayList<Stream>();
		
		for (int i = 0; i < ArrayHelper.length(args.getMediaStreams()); i++) {

			ICEMediaStream mediaStream = args.getMediaStreams()[i];
			if (!mediaStream.getDisabled()) {
				streams.add(Stream.fromICEMediaStream(mediaStream));
			}

		}

		// Stored before raiseUp so handlers of the up event already see the negotiated streams.
		__negotiatedStreams = streams.toArray(new Stream[0]);

		raiseUp();

	}
    
	/**
	 * Mirror of onAcceptInternalFailure: a controlling agent was creating an offer and a
	 * controlled one an answer, and the agent is disconnected before the failure callback runs.
	 */
	private void onCreateInternalFailure(ICECreateFailureArgs args) {

        String failureMsg;

        ICEAgentRole role = _agent.getRole();
        if (role == null ? role == ICEAgentRole.Controlling : role.equals(ICEAgentRole.Controlling)) {
            failureMsg = "Could not create offer.";
        }
        else {
            failureMsg = "Could not create answer.";
        }

        _agent.disconnect(new ICEDisconnectArgs(failureMsg));

		ConsumerChain<Exception> failure = (ConsumerChain<Exception>)args.getDynamicValue("failure");
		args.unsetDynamicValue("success");
		args.unsetDynamicValue("failure");
        failure.invoke(new Exception(Strings.format("{0} {1}", (Object)failureMsg, (Object)args.getException().getMessage()), args.getException()));

	}
    
	/**
	 * Hands the offer or answer produced by the agent to the caller after clearing both stored
	 * callbacks.
	 */
	private void onCreateInternalSuccess(ICECreateSuccessArgs args) {
        ConsumerChain<OfferAnswer> success = (ConsumerChain<OfferAnswer>)args.getDynamicValue("success");
		args.unsetDynamicValue("success");
		args.unsetDynamicValue("failure");
        success.invoke(args.getOfferAnswer());
	}
    
	/**
	 * Passes along the agent's disconnect exception, which the caller receives as the completion
	 * value.
	 */
	private void onDisconnectComplete(ICEDisconnectCompleteArgs args) {
		ConsumerChain<Exception> complete = (ConsumerChain<Exception>)args.getDynamicValue("complete");
		args.unsetDynamicValue("complete");
		complete.invoke(args.getException());
	}

	@Override
	int sendRTCPInternal(RTCPPacket[] packets, int streamIndex) throws Exception {
		// Returns -1 as the result when no agent exists yet.
		if (_agent == null) {
			return -1;
		}
		return _agent.sendRTCP(packets, streamIndex);
	}
    
	@Override
	int sendRTPInternal(RTPPacket packet, int offset, int streamIndex) throws Exception {
		if (_agent == null) {
			return -1;
		}
		// The offset is narrowed to a byte, so values above 127 wrap; for example 200 becomes -56.
		return _agent.sendRTP(packet, (byte)offset, streamIndex);
	}
    
	@Override
	void sendSCTPInternal(SendSCTPArgs args, int streamIndex) throws Exception {
		_agent.sendSCTP(args, streamIndex);
	}
        
	/**
	 * Pairs with getStream; both use _streamKey as the shared key.
	 */
	private void setStream(ICEMediaStream iceMediaStream, Stream stream) {
		iceMediaStream.setDynamicValue(
			_streamKey,
			stream);
	}    

}
