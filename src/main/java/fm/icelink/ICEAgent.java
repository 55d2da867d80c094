/*
 * Runs one side of an ICE session over SDP offer/answer. Create and accept may be called in either
 * order, each only once, and whichever finds the other's arguments already stored builds the
 * negotiated stream list; the checks then start in doICE. Local candidates are held until doICE
 * has applied the remote description, or in early mode are written into the offer after a timeout,
 * and trickled remote candidates are held until the SDP's own candidates are added. An
 * ICECheckThread polls getWaitingCandidatePair and calls concludeProcessing, which waits for
 * nomination, DTLS and SCTP, then raises Up or Down. Incoming RTP, RTCP, SCTP and peer-close
 * events are queued under _stateLock until Completing, and a delayed finalProcessing locks the
 * chosen pairs.
 */
package fm.icelink;

import java.util.ArrayList;

import app.chat.BiConsumerDataSend;
import app.chat.DataReceiveHandler;
import app.chat.RtpPacketHandler;
import app.chat.ArrayHelper;
import app.chat.ListHelper;
import app.chat.ByteArrays;
import app.chat.DeferredCall;
import app.chat.MergeUtils;
import app.chat.IntegerStrings;
import app.chat.RandomGenerator;
import app.chat.LogDispatcher;
import app.chat.BiCallback;
import app.chat.DynamicObject;
import app.chat.MulticastAction;
import app.chat.MulticastFunction;
import app.chat.ConsumerChain;
import app.chat.Strings;
import app.chat.DelayedCallback;

class ICEAgent extends DynamicObject {

    /**
     * Set by gatherCandidatesEarly and invoked by the early-candidate timer; in create it forwards
     * the collected candidates and the pending offer to gatheredCandidatesEarly.
     */
    private BiCallback<ICECandidate[], SDPMessage> _gatherCandidatesEarlyCallback;
    /**
     * Started by gatherCandidatesEarly with the unfinished offer as its state; its delay is
     * _earlyCandidatesTimeout.
     */
    private DelayedCallback _earlyCandidatesTimer = null;
    /**
     * In early mode processCandidate appends each local candidate here instead of raising the
     * Candidate event, and the timeout copies the list into the offer. Guarded by
     * _earlyCandidateResultsLock.
     */
    private ArrayList<ICECandidate> _earlyCandidateResults = new ArrayList<ICECandidate>();
    private Object _earlyCandidateResultsLock = new Object();
    /**
     * Stored by create under _stateLock; a non-null value rejects a second create and tells accept
     * that this agent made the offer.
     */
    private ICECreateArgs _createArgs;
    /**
     * Stored by accept under _stateLock; a non-null value rejects a second accept and tells create
     * that it must answer a remote offer.
     */
    private ICEAcceptArgs _acceptArgs;
    /**
     * Parsed SDP from the accept arguments, the remote description; create, doICE and
     * processEarlyRemoteCandidates read its session attributes, media descriptions and embedded
     * candidates.
     */
    private SDPMessage _acceptMessage;
    /**
     * The disconnect in progress; while non-null, another disconnect is refused until
     * disconnectComplete or the failure path clears it.
     */
    private ICEDisconnectArgs _disconnectArgs;
    /**
     * Negotiated streams in SDP media-description order, so a position in this list is the media
     * index used by candidates, send calls and receive events. Create fills it from the desired
     * streams or from the answer built for a remote offer.
     */
    private ArrayList<ICEMediaStream> __mediaStreams = new ArrayList<ICEMediaStream>();
    private Object _stateLock = new Object();
    /**
     * Set in doICE once the remote description is applied; before that raiseLocalCandidate parks
     * candidates in _candidateArgsQueue. Guarded by _peerReadyLock.
     */
    private boolean _peerReady = false;
    private Object _peerReadyLock = new Object();
    private ArrayList<ICELocalCandidateArgs> _candidateArgsQueue = new ArrayList<ICELocalCandidateArgs>();
    /**
     * This queue and the next three hold SCTP, RTP, RTCP and peer-close events that arrive before
     * the state is Completing or Completed; concludeProcessing replays them in RTP, RTCP, SCTP,
     * close order while holding _stateLock.
     */
    private ArrayList<ICEPeerSCTPMessageArgs> _peerSCTPMessageArgsQueue = new ArrayList<ICEPeerSCTPMessageArgs>();
    private ArrayList<ICEPeerRTPPacketArgs> _peerRTPPacketArgsQueue = new ArrayList<ICEPeerRTPPacketArgs>();
    private ArrayList<ICEPeerRTCPPacketsArgs> _peerRTCPPacketsArgsQueue = new ArrayList<ICEPeerRTCPPacketsArgs>();
    private ArrayList<ICEPeerCloseArgs> _peerCloseArgsQueue = new ArrayList<ICEPeerCloseArgs>();
    /**
     * Set once by processEarlyRemoteCandidates after the SDP's embedded candidates and the queued
     * trickled ones are added; until then addRemoteCandidate queues into _remoteCandidateQueue.
     * Read without the lock first, then rechecked under _remoteCandidateQueueLock.
     */
    private boolean _readyForRemoteCandidates = false;
    private ArrayList<Candidate> _remoteCandidateQueue = new ArrayList<Candidate>();
    private Object _remoteCandidateQueueLock = new Object();
    /**
     * Close callbacks still outstanding for the current disconnect; decremented under
     * _disconnectLock.
     */
    private int _disconnectsRemaining = 0;
    private Object _disconnectLock = new Object();
    /**
     * Locally configured streams from the constructor: used as the streams themselves when
     * offering, or as templates matched against a remote offer when answering. Must be non-null,
     * since the constructor iterates it.
     */
    private ICEMediaStream[] _desiredMediaStreams;
    /**
     * The three TURN arrays go together to each stream's discoverCandidates; the constructor
     * replaces a null array with a one-element array holding an empty string.
     */
    private String[] _turnUsernames;
    private String[] _turnRealms;
    private String[] _turnPasswords;
    /**
     * One certificate shared by every DTLS stream; generated on first need, or regenerated when it
     * is expiring and set to auto-regenerate.
     */
    private Certificate _dtlsCertificate;
    /**
     * When true, local candidates are gathered during create and written into the offer SDP
     * instead of being raised one by one after doICE.
     */
    private boolean _earlyCandidates;
    private int _earlyCandidatesTimeout;
    /**
     * Inactive from construction, Running in doICE, Completing in concludeProcessing, Completed in
     * finalProcessing, Failed when a check list, DTLS or SCTP fails, and Inactive again after
     * disconnect. Changed under _stateLock after construction.
     */
    private ICEAgentState _state;
    /**
     * Built in the constructor with callbacks to getWaitingCandidatePair and concludeProcessing;
     * started by doICE, stopped by disconnect or finalProcessing.
     */
    private ICECheckThread _checkThread;

    /**
     * Applies the remote SDP. If create already ran, the SDP is an answer: our streams are
     * narrowed to it, its candidates added, and checks start. Otherwise it is an offer kept for
     * create to answer, and only Init is raised. Success and Complete, or Failure and Complete,
     * are raised before ICE starts.
     */
    public void accept(ICEAcceptArgs value)
            throws Exception {
        // Storing _acceptArgs inside the lock makes the once-only check atomic against a
        // concurrent accept, and create reads the same field to pick its branch.
        synchronized (_stateLock) {
            if (_acceptArgs != null) {
                throw new Exception("Accept has already been invoked.");
            }
            _acceptArgs = value;
        }
        // Parsing sits outside the try, so an exception from parse reaches the caller without
        // Failure or Complete being raised.
        _acceptMessage = SDPMessage.parse(value.getOfferAnswer().getSdpMessage());
        try {
            if (_createArgs != null) {
                // Offerer path: create already put our offered streams in __mediaStreams, so the
                // answer is matched against them by position, which also copies the peer
                // credentials that the answer's embedded candidates need next.
                processAnsweredMediaStreams(ICEMediaStream.fromSDPMediaDescriptions(_acceptMessage.getMediaDescriptions(), _acceptMessage, getServerAddresses()));
                processEarlyRemoteCandidates(_acceptMessage);
            } else {
                // Answerer path: create builds the streams later from _acceptMessage.
                raiseInit();
            }
        } catch (Exception ex) {
            // On failure no ICE is started, and _acceptArgs stays set, so accept cannot be called
            // again.
            raiseAcceptFailure(ex);
            raiseAcceptComplete();
            return;
        }
        raiseAcceptSuccess();
        raiseAcceptComplete();
        // Checks start here only in the offerer path; in the answerer path finishCreate starts
        // them.
        if (_createArgs != null) {
            doICE();
        }
    }
    private ConsumerChain<ICEAgentCandidateArgs> _onCandidate;

    public ConsumerChain<ICEAgentCandidateArgs> addOnCandidate(ConsumerChain<ICEAgentCandidateArgs> value) {
        // Handlers are combined into one chain with MergeUtils.merge; the same object is returned
        // so it can later be passed to the matching remove method, which splits it back out. The
        // raise methods read the field once into a local before invoking it.
        _onCandidate = MergeUtils.merge(_onCandidate, value);
        return value;
    }
    private ConsumerChain<ICEAgentDownArgs> _onDown;

    public ConsumerChain<ICEAgentDownArgs> addOnDown(ConsumerChain<ICEAgentDownArgs> value) {
        _onDown = MergeUtils.merge(_onDown, value);
        return value;
    }
    private ConsumerChain<ICEAgentInitArgs> _onInit;

    public ConsumerChain<ICEAgentInitArgs> addOnInit(ConsumerChain<ICEAgentInitArgs> value) {
        _onInit = MergeUtils.merge(_onInit, value);
        return value;
    }
    private ConsumerChain<ICEAgentLocalAddressesArgs> _onLocalAddresses;

    public ConsumerChain<ICEAgentLocalAddressesArgs> addOnLocalAddresses(ConsumerChain<ICEAgentLocalAddressesArgs> value) {
        // Handlers here can change the address list used for discovery: raiseLocalAddresses
        // returns whatever array the args hold after they run.
        _onLocalAddresses = MergeUtils.merge(_onLocalAddresses, value);
        return value;
    }
    private ConsumerChain<ICEAgentReceiveRTCPArgs> _onReceiveRTCP;

    public ConsumerChain<ICEAgentReceiveRTCPArgs> addOnReceiveRTCP(ConsumerChain<ICEAgentReceiveRTCPArgs> value) {
        _onReceiveRTCP = MergeUtils.merge(_onReceiveRTCP, value);
        return value;
    }
    private ConsumerChain<ICEAgentReceiveRTPArgs> _onReceiveRTP;

    public ConsumerChain<ICEAgentReceiveRTPArgs> addOnReceiveRTP(ConsumerChain<ICEAgentReceiveRTPArgs> value) {
        _onReceiveRTP = MergeUtils.merge(_onReceiveRTP, value);
        return value;
    }
    private ConsumerChain<ICEAgentReceiveSCTPArgs> _onReceiveSCTP;

    public ConsumerChain<ICEAgentReceiveSCTPArgs> addOnReceiveSCTP(ConsumerChain<ICEAgentReceiveSCTPArgs> value) {
        _onReceiveSCTP = MergeUtils.merge(_onReceiveSCTP, value);
        return value;
    }
    private ConsumerChain<ICEAgentUpArgs> _onUp;

    public ConsumerChain<ICEAgentUpArgs> addOnUp(ConsumerChain<ICEAgentUpArgs> value) {
        _onUp = MergeUtils.merge(_onUp, value);
        return value;
    }

    /**
     * Trickled remote candidate. Returns false when it has no media index, when it is queued
     * because the SDP's own candidates are not processed yet, or when performAddRemoteCandidate
     * rejects it; true only when it reached a component.
     */
    public boolean addRemoteCandidate(Candidate value) {
        if (!value.getSdpMediaIndex().hasValue()) {
            LogDispatcher.warn("Candidate received without media index.");
            return false;
        }
        // Double-checked: the unlocked read skips locking once ready, and the recheck under the
        // lock prevents queueing a candidate after processEarlyRemoteCandidates has drained the
        // queue, where it would never be added.
        if (!_readyForRemoteCandidates) {
            synchronized (_remoteCandidateQueueLock) {
                if (!_readyForRemoteCandidates) {
                    _remoteCandidateQueue.add(value);
                    return false;
                }
            }
        }
        return performAddRemoteCandidate(value.getSdpMediaIndex().getValue(), (SDPCandidateAttribute) (SDPCandidateAttribute) SDPAttribute.parse(value.getSdpCandidateAttribute()));
    }

    /**
     * Called by the check thread, by DTLS and SCTP completion, and by a nomination in
     * updateCandidatePair, so it runs many times. Each call returns early while anything is still
     * running, reports the first kind of failure found, or moves the agent to Completing, which
     * happens only once.
     */
    void concludeProcessing() {
        // A running check list without a nominated valid pair means checks are still going on. The
        // ternary is a null-safe equality; a null state never matches.
        for (ICEMediaStream mediaStream : __mediaStreams) {
            for (ICEComponent component : mediaStream.getComponents()) {
                ICECheckListState state = component.getCheckList().getState();
                if ((state == null ? state == ICECheckListState.Running : state.equals(ICECheckListState.Running)) && !component.getValidList().getHasNominated()) {
                    return;
                }
            }
        }
        // With every pair nominated, the handshakes of all DTLS streams must also have left
        // Running.
        for (ICEMediaStream mediaStream : __mediaStreams) {
            if (mediaStream.getUseDtls()) {
                ICEComponent[] components = mediaStream.getComponents();
                for (ICEComponent component : components) {
                    ICEDtlsHandshakeState dtlsState = component.getDtlsState();
                    if (dtlsState == null ? dtlsState == ICEDtlsHandshakeState.Running : dtlsState.equals(ICEDtlsHandshakeState.Running)) {
                        return;
                    }
                }
            }
        }
        // Likewise SCTP setup on SCTP streams must have left Running.
        for (ICEMediaStream mediaStream : __mediaStreams) {
            StreamProtocol protocol = mediaStream.getProtocol();
            if (protocol == null ? protocol == StreamProtocol.Sctp : protocol.equals(StreamProtocol.Sctp)) {
                ICEComponent[] components = mediaStream.getComponents();
                for (ICEComponent component : components) {
                    ICESctpInitializationState sctpState = component.getSctpState();
                    if (sctpState == null ? sctpState == ICESctpInitializationState.Running : sctpState.equals(ICESctpInitializationState.Running)) {
                        return;
                    }
                }
            }
        }
        // Failure checks go in the order check lists, DTLS, SCTP, and the first kind found gives
        // the Down reason. Example: one failed check list plus one failed DTLS handshake reports
        // only the initialization message.
        synchronized (_stateLock) {
            for (ICEMediaStream mediaStream : __mediaStreams) {
                ICEComponent[] components = mediaStream.getComponents();
                for (ICEComponent component : components) {
                    ICECheckListState state = component.getCheckList().getState();
                    if (state == null ? state == ICECheckListState.Failed : state.equals(ICECheckListState.Failed)) {
                        _state = ICEAgentState.Failed;
                    }
                }
            }
            if (_state == null ? _state == ICEAgentState.Failed : _state.equals(ICEAgentState.Failed)) {
                raiseDown("One or more media streams failed to initialize.", false, false);
                return;
            }
            for (ICEMediaStream mediaStream : __mediaStreams) {
                if (mediaStream.getUseDtls()) {
                    ICEComponent[] components = mediaStream.getComponents();
                    for (ICEComponent component : components) {
                        ICEDtlsHandshakeState dtlsState = component.getDtlsState();
                        if (dtlsState == null ? dtlsState == ICEDtlsHandshakeState.Failed : dtlsState.equals(ICEDtlsHandshakeState.Failed)) {
                            _state = ICEAgentState.Failed;
                        }
                    }
                }
            }
            if (_state == null ? _state == ICEAgentState.Failed : _state.equals(ICEAgentState.Failed)) {
                raiseDown("One or more media streams failed to complete DTLS handshake.", false, false);
                return;
            }
            for (ICEMediaStream mediaStream : __mediaStreams) {
                StreamProtocol protocol = mediaStream.getProtocol();
                if (protocol == null ? protocol == StreamProtocol.Sctp : protocol.equals(StreamProtocol.Sctp)) {
                    ICEComponent[] components = mediaStream.getComponents();
                    for (ICEComponent component : components) {
                        ICESctpInitializationState sctpState = component.getSctpState();
                        if (sctpState == null ? sctpState == ICESctpInitializationState.Failed : sctpState.equals(ICESctpInitializationState.Failed)) {
                            _state = ICEAgentState.Failed;
                        }
                    }
                }
            }
            if (_state == null ? _state == ICEAgentState.Failed : _state.equals(ICEAgentState.Failed)) {
                raiseDown("One or more media streams failed to complete SCTP initialization.", false, false);
                return;
            }
            // Only the first call past the failure checks brings the agent up; later calls see
            // Completing or Completed and skip.
            if ((_state == null ? _state != ICEAgentState.Completing : !_state.equals(ICEAgentState.Completing)) && (_state == null ? _state != ICEAgentState.Completed : !_state.equals(ICEAgentState.Completed))) {
                LogDispatcher.debug("Concluding ICE processing...");
                try {
                    _state = ICEAgentState.Completing;
                    // Up is raised before the queues are replayed, so handlers see Up before any
                    // buffered packet or close.
                    raiseUp();
                    // The replay holds _stateLock, and the raisePeer methods take the same lock
                    // before deciding to queue, so an event arriving now waits until the queues
                    // are drained, then sees Completing and is delivered directly, keeping arrival
                    // order.
                    for (ICEPeerRTPPacketArgs args : _peerRTPPacketArgsQueue) {
                        processPeerRTPPacket(args.getPacket(), args.getLocalCandidate(), args.getRemoteAddress(), args.getMediaFormat(), args.getMediaStream());
                    }
                    _peerRTPPacketArgsQueue.clear();
                    for (ICEPeerRTCPPacketsArgs args : _peerRTCPPacketsArgsQueue) {
                        processPeerRTCPPackets(args.getPackets(), args.getLocalCandidate(), args.getRemoteAddress(), args.getMediaStream());
                    }
                    _peerRTCPPacketsArgsQueue.clear();
                    for (ICEPeerSCTPMessageArgs args : _peerSCTPMessageArgsQueue) {
                        processPeerSCTPMessage(args.getMessage(), args.getChannelIndex(), args.getMediaStream());
                    }
                    _peerSCTPMessageArgsQueue.clear();
                    for (ICEPeerCloseArgs args : _peerCloseArgsQueue) {
                        processPeerCloseArgs(args.getReason());
                    }
                    _peerCloseArgsQueue.clear();
                    LogDispatcher.debug("Setting timeout for final processing...");

                    final ICEAgent agent = this;
                    // After 500 ms finalProcessing locks the chosen pairs; if a disconnect changed
                    // the state during that delay it does nothing. Its exceptions are discarded
                    // inside the callback.
                    new DelayedCallback(new ConsumerChain<Object>() {

                        @Override
                        public void invoke(Object state) {
                            try {
                                agent.finalProcessing(state);
                            } catch (Exception ignored) {
                            }
                        }
                    }, null).start(500);
                } catch (Exception ex) {
                    LogDispatcher.error("Could not conclude ICE processing.", ex);
                }
            }
        }
    }

    /**
     * Builds our SDP. If accept already stored a remote offer, the streams are an answer built
     * from it; otherwise they are the desired streams and Init is raised. The SDP goes out through
     * finishCreate, at once or after early candidate gathering.
     */
    public void create(ICECreateArgs value)
            throws Exception {
        synchronized (_stateLock) {
            if (_createArgs != null) {
                throw new Exception("Create has already been invoked.");
            }
            _createArgs = value;
        }
        SDPMessage offer = null;
        try {
            if (_acceptArgs != null) {
                // Answer streams come back in offer order, one per offered description, so
                // positions match the remote SDP's media indexes; the offer's embedded candidates
                // are added afterwards.
                ListHelper.addAll(__mediaStreams, processOfferedMediaStreams(ICEMediaStream.fromSDPMediaDescriptions(_acceptMessage.getMediaDescriptions(), _acceptMessage, getServerAddresses())));
                processEarlyRemoteCandidates(_acceptMessage);
            } else {
                raiseInit();
                ListHelper.addAll(__mediaStreams, _desiredMediaStreams);
            }

            // Descriptions are appended in list order, so description i of the SDP belongs to
            // stream i; gatheredCandidatesEarly relies on this when it places candidates by stream
            // index.
            offer = new SDPMessage(new SDPOrigin("127.0.0.1"), "IceLink");
            for (ICEMediaStream mediaStream : __mediaStreams) {
                offer.addMediaDescription(mediaStream.toSDPMediaDescription());
            }
        } catch (Exception ex) {
            // As in accept, a failure leaves _createArgs set, so create cannot be called again.
            raiseCreateFailure(ex);
            raiseCreateComplete();
            return;
        }

        // In early mode the offer is held until the gathering timeout; gatheredCandidatesEarly
        // then writes the candidates into it and calls finishCreate.
        if (_earlyCandidates) {
            final ICEAgent agent = this;
            gatherCandidatesEarly(new BiCallback<ICECandidate[], SDPMessage>() {

                @Override
                public void invoke(ICECandidate[] _candidates, SDPMessage _sdpMessage) {
                    try {
                        agent.gatheredCandidatesEarly(_candidates, _sdpMessage);
                    } catch (Exception ignored) {
                    }
                }
            }, offer);
        } else {
            finishCreate(offer);
        }
    }

    /**
     * Only one disconnect may run at a time, and disconnecting an inactive agent fails. Any
     * failure raises Down and Complete with the exception and releases its own _disconnectArgs. On success
     * Down is raised at once, and Complete waits until every stream has reported that it has
     * closed.
     */
    public void disconnect(ICEDisconnectArgs value) {
        try {
            synchronized (_stateLock) {
                if (_disconnectArgs != null) {
                    throw new Exception("Disconnect operation is currently running.");
                }
                // Stored before the inactive check, so a call rejected as inactive owns
                // _disconnectArgs and the catch block releases it; a call rejected because another
                // disconnect is running finds a different value there and leaves it.
                _disconnectArgs = value;
                if (_state == null ? _state == ICEAgentState.Inactive : _state.equals(ICEAgentState.Inactive)) {
                    throw new Exception("Agent is inactive.");
                }
                _checkThread.stop();
                LogDispatcher.debug("Disconnect requested. {0}", new String[]{value.getReason()});
                _state = ICEAgentState.Inactive;
                // The counter is set before any stream is closed, so each close callback counts
                // down from the full total. Example: three streams give three callbacks, and only
                // the third raises Complete.
                _disconnectsRemaining = ListHelper.size(__mediaStreams);
                for (ICEMediaStream mediaStream : __mediaStreams) {
                    final ICEAgent agent = this;
                    mediaStream.close(value.getReason(), new DeferredCall(new ConsumerChain<Object>() {

                        @Override
                        public void invoke(Object state) {
                            try {
                                agent.disconnectComplete(state);
                            } catch (Exception ignored) {
                            }
                        }
                    }, value.getReason()));
                }
            }
            // Down is raised after the lock is released, before the streams have finished closing.
            raiseDown(value.getReason(), false, false);
        } catch (Exception ex) {
            // Failure path: Down with the disconnect's reason, then Complete carrying the
            // exception.
            raiseDown(value.getReason(), false, false);
            raiseDisconnectComplete(value, ex);
            synchronized (_stateLock) {
                if (_disconnectArgs == value) {
                    _disconnectArgs = null;
                }
            }
        }
    }

    /**
     * Runs once per closed stream; the lock makes each decrement atomic, and only the call that
     * brings the counter to zero or below goes on.
     */
    private void disconnectComplete(Object value) {
        synchronized (_disconnectLock) {
            _disconnectsRemaining--;
            if (_disconnectsRemaining > 0) {
                return;
            }
        }
        // Clearing _disconnectArgs after Complete lets a later disconnect past the "currently
        // running" guard.
        raiseDisconnectComplete(_disconnectArgs, null);
        _disconnectArgs = null;
    }

    /**
     * Starts connectivity checks once both descriptions exist. Switching Inactive to Running under
     * the lock makes a second call return at once while checks are running.
     */
    private void doICE() {
        synchronized (_stateLock) {
            if (_state == null ? _state != ICEAgentState.Inactive : !_state.equals(ICEAgentState.Inactive)) {
                return;
            }
            _state = ICEAgentState.Running;
        }
        // with early candidates, gathering has already started during create
        if (!_earlyCandidates) {
            gatherCandidates();
        }
        try {
            // Session-level cname, ufrag and password from the SDP given to accept are copied onto
            // every stream before the per-stream pairing below.
            for (SDPAttribute answerSessionAttr : _acceptMessage.getSessionAttributes()) {
                if (answerSessionAttr instanceof SDPSsrcAttribute) {
                    SDPSsrcAttribute ssrcAttr = (SDPSsrcAttribute) (SDPSsrcAttribute) answerSessionAttr;
                    String attributeName = ssrcAttr.getAttributeName();
                    // Only an ssrc attribute named cname supplies the peer cname; other ssrc
                    // attributes are skipped.
                    if (attributeName == null ? attributeName == "cname" : attributeName.equals("cname")) {
                        String cname = ssrcAttr.getAttributeValue();
                        for (ICEMediaStream currentStream : __mediaStreams) {
                            currentStream.setPeerCname(cname);
                        }
                    }
                } else if (answerSessionAttr instanceof SDPIceUfragAttribute) {
                    String username = ((SDPIceUfragAttribute) (SDPIceUfragAttribute) answerSessionAttr).getUfrag();
                    for (ICEMediaStream currentStream : __mediaStreams) {
                        currentStream.setPeerUsername(username);
                    }
                } else if (answerSessionAttr instanceof SDPIcePasswordAttribute) {
                    String password = ((SDPIcePasswordAttribute) (SDPIcePasswordAttribute) answerSessionAttr).getPassword();
                    for (ICEMediaStream currentStream : __mediaStreams) {
                        currentStream.setPeerPassword(password);
                    }
                }
            }

            // Each remote description is parsed with its position as stream index, and our stream
            // i is initialized with remote stream i; a count mismatch ends ICE with a Down event.
            ArrayList<ICEMediaStream> parsedAnswerStreams = new ArrayList<ICEMediaStream>();
            int currentMediaStreamIndex = 0;
            for (SDPMediaDescription answerMediaDesc : _acceptMessage.getMediaDescriptions()) {
                parsedAnswerStreams.add(ICEMediaStream.fromSDPMediaDescription(answerMediaDesc, _acceptMessage, getServerAddresses(), currentMediaStreamIndex++));
            }
            if (ListHelper.size(__mediaStreams) != ListHelper.size(parsedAnswerStreams)) {
                throw new Exception("Remote answer had an incompatible number of stream descriptions.");
            }
            for (int i = 0; i < ListHelper.size(__mediaStreams); i++) {
                ICEMediaStream sentOfferStream = (ICEMediaStream) ListHelper.asList(__mediaStreams).get(i);
                ICEMediaStream receivedAnswerStream = (ICEMediaStream) ListHelper.asList(parsedAnswerStreams).get(i);
                sentOfferStream.initialize(receivedAnswerStream);
            }
            // getWaitingCandidatePair only scans Running check lists, so they are marked before
            // the thread starts polling.
            for (ICEMediaStream mediaStream : __mediaStreams) {
                ICEComponent[] components = mediaStream.getComponents();
                for (ICEComponent component : components) {
                    component.getCheckList().setState(ICECheckListState.Running);
                }
            }
            _checkThread.start();
            // The flag is set and the queue flushed while holding _peerReadyLock, so
            // raiseLocalCandidate cannot add to the queue after the flush has passed; a concurrent
            // caller waits, then sees the flag and goes straight to processCandidate.
            synchronized (_peerReadyLock) {
                _peerReady = true;
                for (ICELocalCandidateArgs candidateArgs : _candidateArgsQueue) {
                    processCandidate(candidateArgs.getCandidate());
                }
                _candidateArgsQueue.clear();
            }
        } catch (Exception ex) {
            // Any error here, including the count mismatch, is reported only as Down, with the
            // exception message appended to the reason.
            raiseDown(Strings.concat("ICE processing failed. ", ex.getMessage()), false, false);
        }
    }

    /**
     * Timer callback from concludeProcessing. It proceeds only while still Completing, so a
     * disconnect during the 500 ms delay cancels it.
     */
    private void finalProcessing(Object value)
            throws Exception {
        synchronized (_stateLock) {
            if (_state == null ? _state != ICEAgentState.Completing : !_state.equals(ICEAgentState.Completing)) {
                return;
            }
            LogDispatcher.debug("Stopping threads...");
            _state = ICEAgentState.Completed;
            // Checks stop, each component's active pair is fixed and keep-alives start on it;
            // every component must have an active pair by now, since the result of
            // getActiveCandidatePair is dereferenced.
            _checkThread.stop();
            LogDispatcher.debug("Locking active candidate pairs...");
            for (ICEMediaStream mediaStream : __mediaStreams) {
                for (ICEComponent component : mediaStream.getComponents()) {
                    component.getCheckList().setState(ICECheckListState.Completed);
                    component.lockActiveCandidatePair();
                    component.getActiveCandidatePair().startKeepAlive();
                }
            }
            // Relay allocations not used by a component's active pair are released; the one
            // carrying traffic is kept.
            for (ICEMediaStream mediaStream : __mediaStreams) {
                for (ICEComponent component : mediaStream.getComponents()) {
                    for (ICEUdpRelayedCandidate localCandidate : component.getRelayedCandidates()) {
                        if (localCandidate == null ? localCandidate != component.getActiveCandidatePair().getLocalCandidate() : !localCandidate.equals(component.getActiveCandidatePair().getLocalCandidate())) {
                            localCandidate.deallocate(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Delivers the SDP text through Success and Complete. When accept already ran, this agent is
     * answering and checks start now; when offering, they start later in accept.
     */
    private void finishCreate(SDPMessage offer) {
        OfferAnswer offerAnswer = new OfferAnswer();
        offerAnswer.setSdpMessage(offer.toString());
        raiseCreateSuccess(offerAnswer);
        raiseCreateComplete();
        if (_acceptArgs != null) {
            doICE();
        }
    }

    /**
     * Finds local addresses and asks each enabled stream to discover candidates on them; the
     * candidates come back through each stream's local-candidate callback into
     * raiseLocalCandidate. Any exception is logged as a warning and swallowed, so ICE goes on with
     * whatever was found.
     */
    private void gatherCandidates() {
        try {
            ICELocalAddress[] localAddresses = null;
            if (getVirtualAdapters() == null) {
                // The address family follows the first server address, or IPv4 with no servers.
                // Example: with an IPv6 server listed first, only IPv6 local addresses are
                // gathered.
                localAddresses = LocalNetwork.getLocalAddresses(ArrayHelper.length(getServerAddresses()) == 0 ? AddressType.IPv4 : LocalNetwork.getAddressType(getServerAddresses()[0].getIPAddress()));
                for (ICELocalAddress localAddress : localAddresses) {
                    for (TransportAddress serverAddress : getServerAddresses()) {
                        String localIPAddress = localAddress.getIPAddress();
                        // Only a warning: a server that is on a local address's network but is not
                        // that same address; an identical address is not reported.
                        if (localAddress.isLocalAddress(serverAddress.getIPAddress()) && (localIPAddress == null ? localIPAddress != serverAddress.getIPAddress() : !localIPAddress.equals(serverAddress.getIPAddress()))) {
                            LogDispatcher.warn("Local address {0} and server address {1} appear to be on the same local network. STUN (and TURN) servers should reside on public networks separate from peer networks.", new String[]{localAddress.getIPAddress(), serverAddress.getIPAddress()});
                        }
                    }
                }
            } else {
                localAddresses = new ICELocalAddress[ArrayHelper.length(getVirtualAdapters())];
                for (int i = 0; i < ArrayHelper.length(getVirtualAdapters()); i++) {
                    localAddresses[i] = new ICELocalAddress(getVirtualAdapters()[i].getIPAddress(), "255.255.255.0", 1000000000L);
                }
            }

            // LocalAddresses handlers may filter or replace the list before discovery uses it.
            ICELocalAddress[] newLocalAddresses = raiseLocalAddresses(localAddresses);

            if (LogDispatcher.isEnabled()) {
                for (ICELocalAddress localAddress : newLocalAddresses) {
                    LogDispatcher.debug("Discovered local address {0}.", new String[]{localAddress.toString()});
                }
            }
            for (ICEMediaStream mediaStream : __mediaStreams) {
                // Disabled streams, such as offered lines rejected in negotiation, get no
                // candidates.
                if (!mediaStream.getDisabled()) {
                    mediaStream.discoverCandidates(newLocalAddresses, _turnUsernames, _turnRealms, _turnPasswords);
                }
            }
        } catch (Exception ex) {
            LogDispatcher.warn("Could not discover candidates.", ex);
        }
    }

    /**
     * The timeout starts before gathering, so the wait covers discovery. In early mode
     * raiseLocalCandidate bypasses the peer-ready queue and processCandidate stores candidates in
     * _earlyCandidateResults, which the timeout reads.
     */
    private void gatherCandidatesEarly(BiCallback<ICECandidate[], SDPMessage> callback, SDPMessage offer) {
        _gatherCandidatesEarlyCallback = callback;
        final ICEAgent agent = this;
        _earlyCandidatesTimer = new DelayedCallback(new ConsumerChain<Object>() {

            @Override
            public void invoke(Object state) {
                try {
                    agent.gatherCandidatesEarlyTimeout(state);
                } catch (Exception ignored) {
                }
            }
        }, offer);
        _earlyCandidatesTimer.start(_earlyCandidatesTimeout);
        gatherCandidates();
    }

    /**
     * Copies the results under the lock so the callback works on a fixed array while discovery may
     * still add candidates.
     */
    private void gatherCandidatesEarlyTimeout(Object value) {
        SDPMessage offer = (SDPMessage) (SDPMessage) value;
        ICECandidate[] candidates = null;
        synchronized (_earlyCandidateResultsLock) {
            candidates = _earlyCandidateResults.toArray(new ICECandidate[0]);
        }
        _gatherCandidatesEarlyCallback.invoke(candidates, offer);
    }

    /**
     * Adds each early candidate to the description at its stream index, then rewrites each
     * description's port and connection address from its candidates. Within a description the last
     * candidate seen for each component wins, because the loop overwrites earlier ones.
     */
    private void gatheredCandidatesEarly(ICECandidate[] candidates, SDPMessage offer) {
        for (ICECandidate currentCandidate : candidates) {
            offer.getMediaDescriptions()[currentCandidate.getMediaStreamIndex()].addMediaAttribute(currentCandidate.toSDPCandidateAttribute());
        }
        for (SDPMediaDescription mediaDescription : offer.getMediaDescriptions()) {
            SDPCandidateAttribute rtpCandidate = null;
            SDPCandidateAttribute rtcpCandidate = null;
            for (SDPAttribute current : mediaDescription.getMediaAttributes()) {
                if (current instanceof SDPCandidateAttribute) {
                    SDPCandidateAttribute candidate = (SDPCandidateAttribute) (SDPCandidateAttribute) current;
                    if (candidate.getComponentId() == 1) {
                        rtpCandidate = candidate;
                    } else if (candidate.getComponentId() == 2) {
                        rtcpCandidate = candidate;
                    }
                }
            }
            // Without a component-2 candidate the RTCP attribute takes the RTP candidate's values.
            // Example: only a component-1 candidate on port 50000 gives an m-line port of 50000
            // and an rtcp attribute of 50000 too.
            if (rtpCandidate != null && rtcpCandidate == null) {
                rtcpCandidate = rtpCandidate;
            }
            if (rtpCandidate != null) {
                // A description without a media line or connection line keeps going; only the
                // parts present are updated.
                if (mediaDescription.getMedia() != null) {
                    mediaDescription.getMedia().setTransportPort(rtpCandidate.getPort());
                }
                if (mediaDescription.getConnectionData() != null) {
                    mediaDescription.getConnectionData().update(rtpCandidate.getConnectionAddress());
                }
            }
            if (rtcpCandidate != null) {
                for (SDPAttribute attribute : mediaDescription.getMediaAttributes()) {
                    if (attribute instanceof SDPRtcpAttribute) {
                        ((SDPRtcpAttribute) (SDPRtcpAttribute) attribute).update(rtcpCandidate.getPort(), rtcpCandidate.getConnectionAddress());
                    }
                }
            }
        }
        // The edited offer then goes out exactly as in the non-early path.
        finishCreate(offer);
    }

    public boolean getDisableAutomaticReports() {
        return __disableAutomaticReports;
    }
    private boolean __disableAutomaticReports;

    public String getGeneratedCname() {
        return __generatedCname;
    }
    private String __generatedCname;

    public String getGeneratedPassword() {
        return __generatedPassword;
    }
    private String __generatedPassword;

    public String getGeneratedUsername() {
        return __generatedUsername;
    }
    private String __generatedUsername;

    public ICEMediaStream[] getMediaStreams() {
        // Returns a new array each time; changing it does not change the list, though the streams
        // are the same objects.
        return __mediaStreams.toArray(new ICEMediaStream[0]);
    }

    public ICEAgentRole getRole() {
        return __role;
    }
    private ICEAgentRole __role;
    private TransportAddress[] _serverAddresses;

    public TransportAddress[] getServerAddresses() {
        return _serverAddresses;
    }

    public boolean getSuppressPrivateCandidates() {
        return __suppressPrivateCandidates;
    }
    private boolean __suppressPrivateCandidates;

    public boolean getSuppressPublicCandidates() {
        return __suppressPublicCandidates;
    }
    private boolean __suppressPublicCandidates;

    public boolean getSuppressRelayCandidates() {
        return __suppressRelayCandidates;
    }
    private boolean __suppressRelayCandidates;

    public long getTieBreaker() {
        return __tieBreaker;
    }
    private long __tieBreaker;

    public VirtualAdapter[] getVirtualAdapters() {
        return __virtualAdapters;
    }
    private VirtualAdapter[] __virtualAdapters;

    /**
     * Supplier for the check thread: the first Waiting pair in the first Running check list,
     * scanning streams and components in order, or null when nothing waits, so earlier streams are
     * served first.
     */
    ICECandidatePair getWaitingCandidatePair() {
        for (ICEMediaStream mediaStream : __mediaStreams) {
            for (ICEComponent component : mediaStream.getComponents()) {
                ICECheckListState state = component.getCheckList().getState();
                if (state == null ? state == ICECheckListState.Running : state.equals(ICECheckListState.Running)) {
                    for (ICECandidatePair pair : component.getCheckList().getCandidatePairs()) {
                        ICECandidatePairState state2 = pair.getState();
                        if (state2 == null ? state2 == ICECandidatePairState.Waiting : state2.equals(ICECandidatePairState.Waiting)) {
                            return pair;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Remote IP of the first active pair where either end is server reflexive, UDP relayed or TCP
     * relayed, or null when no active pair has such an end. Every component must already have an
     * active pair.
     */
    private String getWideRemoteIPAddress() {
        for (ICEMediaStream stream : __mediaStreams) {
            for (ICEComponent component : stream.getComponents()) {
                ICECandidatePair pair = component.getActiveCandidatePair();
                ICECandidate localCand = pair.getLocalCandidate();
                ICECandidate remoteCand = pair.getRemoteCandidate();
                if (localCand instanceof ICEUdpServerReflexiveCandidate || localCand instanceof ICEUdpRelayedCandidate || localCand instanceof ICETcpRelayedCandidate || remoteCand instanceof ICEUdpServerReflexiveCandidate || remoteCand instanceof ICEUdpRelayedCandidate || remoteCand instanceof ICETcpRelayedCandidate) {
                    return remoteCand.getIPAddress();
                }
            }
        }
        return null;
    }

    public ICEAgent(ICEAgentRole role, TransportAddress[] serverAddresses, ICEMediaStream[] desiredStreams, String[] turnUsernames, String[] turnRealms, String[] turnPasswords, Certificate dtlsCertificate, boolean earlyCandidates, int earlyCandidatesTimeout, VirtualAdapter[] virtualAdapters, boolean suppressPrivateCandidates, boolean suppressPublicCandidates, boolean suppressRelayCandidates, boolean disableAutomaticReports)
            throws Exception {
        // These setters call updateMediaStreamProps; setRole runs before _desiredMediaStreams is
        // assigned, so the null check in the array overload lets it pass, while later setters
        // already reach the desired streams.
        setRole(role);
        setServerAddresses(serverAddresses != null ? serverAddresses : new TransportAddress[0]);
        _desiredMediaStreams = desiredStreams;
        // A null TURN array becomes a one-element array holding an empty string, so
        // discoverCandidates never receives null.
        _turnUsernames = turnUsernames != null ? turnUsernames : new String[]{Strings.EMPTY};
        _turnRealms = turnRealms != null ? turnRealms : new String[]{Strings.EMPTY};
        _turnPasswords = turnPasswords != null ? turnPasswords : new String[]{Strings.EMPTY};
        _dtlsCertificate = dtlsCertificate;
        _earlyCandidates = earlyCandidates;
        _earlyCandidatesTimeout = earlyCandidatesTimeout;
        setVirtualAdapters(virtualAdapters);
        setSuppressPrivateCandidates(suppressPrivateCandidates);
        setSuppressPublicCandidates(suppressPublicCandidates);
        setSuppressRelayCandidates(suppressRelayCandidates);
        setDisableAutomaticReports(disableAutomaticReports);
        // cname and username are separate fresh ufrag strings; the password is derived from the
        // username through generatePassword.
        setGeneratedCname(SDPIceUfragAttribute.generateUfrag());
        setGeneratedUsername(SDPIceUfragAttribute.generateUfrag());
        setGeneratedPassword(SDPIcePasswordAttribute.generatePassword(getGeneratedUsername()));
        // The tie-breaker is 8 random bytes read as a little-endian long, so any signed 64-bit
        // value is possible.
        byte[] bytes1 = new byte[8];
        RandomGenerator.nextBytes(bytes1);
        setTieBreaker(ByteArrays.readLongLE(bytes1, 0));
        // Each desired stream gets the agent settings and callbacks, plus the shared certificate
        // when it offers DTLS; a certificate is generated only when the first DTLS stream needs
        // one.
        for (ICEMediaStream desiredStream : _desiredMediaStreams) {
            updateMediaStreamProps(desiredStream);
            setMediaStreamCallbacks(desiredStream);
            if (desiredStream.getOfferDtls()) {
                if (_dtlsCertificate == null) {
                    _dtlsCertificate = Certificate.generateCertificate();
                } else if (_dtlsCertificate.getIsExpiring() && _dtlsCertificate.getAutoRegenerate()) {
                    _dtlsCertificate.regenerate();
                }
                desiredStream.setDtlsCertificate(_dtlsCertificate);
            }
            desiredStream.initializeEncryption(desiredStream.getOfferDtls());
        }

        // The check thread is built here but not started; doICE starts it once the remote
        // description is applied.
        _state = ICEAgentState.Inactive;
        final ICEAgent agent = this;
        _checkThread = new ICECheckThread(getRole(), new MulticastFunction<ICECandidatePair>() {

            @Override
            public ICECandidatePair invoke() {
                try {
                    return agent.getWaitingCandidatePair();
                } catch (Exception ignored) {
                }
                return null;
            }
        }, new MulticastAction() {

            @Override
            public void invoke() {
                try {
                    agent.concludeProcessing();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Returns false for an out-of-range stream index, a non-UDP transport (compared lower-cased,
     * so "UDP" passes), or a component id outside 1 to the component count. Ids are 1-based: id 2
     * maps to components[1]. The candidate takes the peer cname, ufrag and password stored on the
     * stream, so those must be set first.
     */
    private boolean performAddRemoteCandidate(int streamIndex, SDPCandidateAttribute sdpCandidate) {
        if (streamIndex < 0 || streamIndex >= ListHelper.size(__mediaStreams)) {
            LogDispatcher.warn("Candidate received with invalid media index.");
            return false;
        }
        ICEMediaStream mediaStream = (ICEMediaStream) ListHelper.asList(__mediaStreams).get(streamIndex);
        String protocol = Strings.toLower(sdpCandidate.getProtocol());
        if (protocol == null ? protocol != "udp" : !protocol.equals("udp")) {
            if (LogDispatcher.isEnabled()) {
                LogDispatcher.debug("Could not add SDP candidate '{0}' for {1} stream. Non-UDP candidates are not supported.", new String[]{sdpCandidate.toString(), mediaStream.getSdpMediaType()});
            }
            return false;
        } else if (sdpCandidate.getComponentId() < 1 || sdpCandidate.getComponentId() > ArrayHelper.length(mediaStream.getComponents())) {
            if (LogDispatcher.isEnabled()) {
                LogDispatcher.debug("Could not add SDP candidate '{0}' for {1} stream. Component with index {2} does not exist.", new String[]{sdpCandidate.toString(), mediaStream.getSdpMediaType(), IntegerStrings.integerToString(sdpCandidate.getComponentId())});
            }
            return false;
        }
        ICEComponent component = mediaStream.getComponents()[sdpCandidate.getComponentId() - 1];
        ICECandidate candidate = ICECandidate.fromSDPCandidateAttribute(sdpCandidate, component);
        candidate.setCname(mediaStream.getPeerCname());
        candidate.setUsername(mediaStream.getPeerUsername());
        candidate.setPassword(mediaStream.getPeerPassword());
        component.addRemoteCandidate(candidate);
        return true;
    }

    /**
     * Offer side: narrows each of our streams to what the answer at the same position accepted;
     * the counts must match exactly or an exception is thrown.
     */
    private void processAnsweredMediaStreams(ICEMediaStream[] answer)
            throws Exception {
        if (ListHelper.size(__mediaStreams) != ArrayHelper.length(answer)) {
            throw new Exception("Answer contained an unexpected number of media streams.");
        }
        for (int i = 0; i < ArrayHelper.length(answer); i++) {
            ICEMediaStream currentAnswer = answer[i];
            ICEMediaStream currentOffer = (ICEMediaStream) ListHelper.asList(__mediaStreams).get(i);
            currentOffer.setDisabled(currentAnswer.getDisabled());
            currentOffer.setRemoteFingerprintAttribute(currentAnswer.getFingerprintAttribute());
            currentOffer.setPeerCname(currentAnswer.getCname());
            currentOffer.setPeerUsername(currentAnswer.getUsername());
            currentOffer.setPeerPassword(currentAnswer.getPassword());
            // Encryption modes absent from the answer are removed from our stream.
            for (EncryptionMode offerEncryptionMode : currentOffer.getEncryptionModes()) {
                boolean found = false;
                for (EncryptionMode answerEncryptionMode : currentAnswer.getEncryptionModes()) {
                    if (offerEncryptionMode == null ? offerEncryptionMode == answerEncryptionMode : offerEncryptionMode.equals(answerEncryptionMode)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    currentOffer.removeEncryptionMode(offerEncryptionMode);
                }
            }
            // A format survives only if the answer lists one with the same encoding name, clock
            // rate, encoding parameters and payload type; example: a format offered as payload 111
            // is dropped if the answer has the same codec as 109.
            for (ICEMediaFormat offerMediaFormat : currentOffer.getMediaFormats()) {
                boolean found = false;
                for (ICEMediaFormat answerMediaFormat : currentAnswer.getMediaFormats()) {
                    String encodingName = offerMediaFormat.getEncodingName();
                    String encodingParameters = offerMediaFormat.getEncodingParameters();
                    if ((encodingName == null ? encodingName == answerMediaFormat.getEncodingName() : encodingName.equals(answerMediaFormat.getEncodingName())) && offerMediaFormat.getClockRate() == answerMediaFormat.getClockRate() && (encodingParameters == null ? encodingParameters == answerMediaFormat.getEncodingParameters() : encodingParameters.equals(answerMediaFormat.getEncodingParameters())) && offerMediaFormat.getRtpPayloadType() == answerMediaFormat.getRtpPayloadType()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    currentOffer.removeMediaFormat(offerMediaFormat);
                }
            }
            // Only a Default role lets the answer decide: updateEncryption gets false when the
            // answer is Passive and true otherwise.
            if ((currentOffer.getEncryptionRole() == null ? currentOffer.getEncryptionRole() == EncryptionRole.Default : currentOffer.getEncryptionRole().equals(EncryptionRole.Default))) {
                if ((currentAnswer.getEncryptionRole() == null ? currentAnswer.getEncryptionRole() == EncryptionRole.Passive : currentAnswer.getEncryptionRole().equals(EncryptionRole.Passive))) {
                    currentOffer.updateEncryption(false);
                } else {
                    currentOffer.updateEncryption(true);
                }
            }
        }
    }

    /**
     * Final sink for local candidates: stored for the offer in early mode, otherwise converted
     * with toCandidate and raised as a Candidate event.
     */
    private void processCandidate(ICECandidate candidate) {
        if (_earlyCandidates) {
            synchronized (_earlyCandidateResultsLock) {
                _earlyCandidateResults.add(candidate);
            }
        } else {
            raiseCandidate(candidate.toCandidate());
        }
    }

    private void processDeadStream() {
        raiseDeadStream();
    }

    private void processDTLSFinished() {
        concludeProcessing();
    }

    /**
     * Adds candidates embedded in the remote SDP, using each description's position as stream
     * index, then drains candidates that came through addRemoteCandidate earlier and opens the
     * gate, so embedded candidates are added before trickled ones.
     */
    private void processEarlyRemoteCandidates(SDPMessage answer) {
        for (int i = 0; i < ArrayHelper.length(answer.getMediaDescriptions()); i++) {
            for (SDPAttribute attribute : answer.getMediaDescriptions()[i].getMediaAttributes()) {
                if (attribute instanceof SDPCandidateAttribute) {
                    performAddRemoteCandidate(i, (SDPCandidateAttribute) (SDPCandidateAttribute) attribute);
                }
            }
        }
        // Draining and setting the flag happen together under the lock, matching the double check
        // in addRemoteCandidate; results of performAddRemoteCandidate are ignored here, as
        // rejections are only logged there.
        if (!_readyForRemoteCandidates) {
            synchronized (_remoteCandidateQueueLock) {
                if (!_readyForRemoteCandidates) {
                    for (Candidate candidate : _remoteCandidateQueue) {
                        performAddRemoteCandidate(candidate.getSdpMediaIndex().getValue(), (SDPCandidateAttribute) (SDPCandidateAttribute) SDPAttribute.parse(candidate.getSdpCandidateAttribute()));
                    }
                    _remoteCandidateQueue.clear();
                    _readyForRemoteCandidates = true;
                }
            }
        }
    }

    private void processLocalCandidate(ICECandidate candidate) {
        raiseLocalCandidate(candidate);
    }

    /**
     * Answer side: builds one answer stream per offered stream, in offer order and with the
     * offer's index. The first desired stream of the same media type and protocol that proves
     * compatible is the template; if none fits, the answer mirrors the offer but is Inactive and
     * disabled.
     */
    private ICEMediaStream[] processOfferedMediaStreams(ICEMediaStream[] offer)
            throws Exception {
        ArrayList<ICEMediaStream> answer = new ArrayList<ICEMediaStream>();
        for (ICEMediaStream offerStream : offer) {
            boolean useDtls = false;
            ICEMediaStream answerStream = null;
            for (ICEMediaStream supportedStream : _desiredMediaStreams) {
                String supportedMediaType = supportedStream.getSdpMediaType();
                StreamProtocol supportedProtocol = supportedStream.getProtocol();
                if ((supportedMediaType == null ? supportedMediaType == offerStream.getSdpMediaType() : supportedMediaType.equals(offerStream.getSdpMediaType())) && (supportedProtocol == null ? supportedProtocol == offerStream.getProtocol() : supportedProtocol.equals(offerStream.getProtocol()))) {
                    // DTLS and RTP/RTCP multiplexing are each used only when both the template and
                    // the offer have them.
                    if (supportedStream.getOfferDtls() && offerStream.getOfferDtls()) {
                        useDtls = true;
                    } else {
                        useDtls = false;
                    }
                    boolean multiplexRtpRtcp = supportedStream.getMultiplexRtpRtcp() && offerStream.getMultiplexRtpRtcp();
                    // An offered stream with neither encryption modes nor DTLS is never matched to
                    // this template.
                    if (ArrayHelper.length(offerStream.getEncryptionModes()) > 0 || useDtls) {
                        ArrayList<ICEMediaFormat> mediaFormats = new ArrayList<ICEMediaFormat>();
                        // Matching keeps the offer's own format entries, so its payload types, in
                        // offer order, when a supported format has the same name, clock rate and
                        // parameters; payload type is not compared here.
                        for (ICEMediaFormat offerFormat : offerStream.getMediaFormats()) {
                            for (ICEMediaFormat supportedFormat : supportedStream.getMediaFormats()) {
                                String encodingName = supportedFormat.getEncodingName();
                                String encodingParameters = supportedFormat.getEncodingParameters();
                                if ((encodingName == null ? encodingName == offerFormat.getEncodingName() : encodingName.equals(offerFormat.getEncodingName())) && supportedFormat.getClockRate() == offerFormat.getClockRate() && (encodingParameters == null ? encodingParameters == offerFormat.getEncodingParameters() : encodingParameters.equals(offerFormat.getEncodingParameters()))) {
                                    mediaFormats.add(offerFormat);
                                    break;
                                }
                            }
                        }
                        // Common encryption modes in the offer's order; without DTLS the first
                        // becomes the answer's single mode.
                        ArrayList<EncryptionMode> encryptionModes = new ArrayList<EncryptionMode>();
                        for (EncryptionMode offerEncMode : offerStream.getEncryptionModes()) {
                            for (EncryptionMode supportedEncMode : supportedStream.getEncryptionModes()) {
                                if (offerEncMode == null ? offerEncMode == supportedEncMode : offerEncMode.equals(supportedEncMode)) {
                                    encryptionModes.add(offerEncMode);
                                    break;
                                }
                            }
                        }
                        boolean compatible = true;
                        // SCTP needs the same SCTP protocol string and DTLS; other protocols need
                        // a common format and, without DTLS, a common encryption mode.
                        if ((supportedStream.getProtocol() == null ? supportedStream.getProtocol() == StreamProtocol.Sctp : supportedStream.getProtocol().equals(StreamProtocol.Sctp))) {
                            String sctpProtocol = supportedStream.getSctpProtocol();
                            if (sctpProtocol == null ? sctpProtocol != offerStream.getSctpProtocol() : !sctpProtocol.equals(offerStream.getSctpProtocol())) {
                                compatible = false;
                            }
                            if (!useDtls) {
                                compatible = false;
                            }
                        } else {
                            if (ListHelper.size(mediaFormats) == 0) {
                                compatible = false;
                            }
                            if (!useDtls) {
                                if (ListHelper.size(encryptionModes) == 0) {
                                    compatible = false;
                                }
                            }
                        }
                        if (compatible) {
                            EncryptionMode[] answerEncryptionModes = null;
                            // with DTLS no encryption mode is listed; otherwise the first common one is used
                            if (useDtls) {
                                answerEncryptionModes = new EncryptionMode[0];
                            } else {
                                answerEncryptionModes = new EncryptionMode[1];
                                answerEncryptionModes[0] = (EncryptionMode) ListHelper.asList(encryptionModes).get(0);
                            }
                            // A SendReceive template answers a one-way offer with the opposite
                            // way: offer SendOnly gives ReceiveOnly, offer ReceiveOnly gives
                            // SendOnly; any other case keeps the template's direction.
                            Direction direction = supportedStream.getDirection();
                            if ((direction == null ? direction == Direction.SendReceive : direction.equals(Direction.SendReceive))) {
                                if ((offerStream.getDirection() == null ? offerStream.getDirection() == Direction.ReceiveOnly : offerStream.getDirection().equals(Direction.ReceiveOnly))) {
                                    direction = Direction.SendOnly;
                                } else if ((offerStream.getDirection() == null ? offerStream.getDirection() == Direction.SendOnly : offerStream.getDirection().equals(Direction.SendOnly))) {
                                    direction = Direction.ReceiveOnly;
                                }
                            }
                            // A Default role takes the opposite of the offer's: Passive when the
                            // offer is Active, Active otherwise, including when the offer is also
                            // Default.
                            EncryptionRole encryptionRole = supportedStream.getEncryptionRole();
                            if ((encryptionRole == null ? encryptionRole == EncryptionRole.Default : encryptionRole.equals(EncryptionRole.Default))) {
                                if ((offerStream.getEncryptionRole() == null ? offerStream.getEncryptionRole() == EncryptionRole.Active : offerStream.getEncryptionRole().equals(EncryptionRole.Active))) {
                                    encryptionRole = EncryptionRole.Passive;
                                } else {
                                    encryptionRole = EncryptionRole.Active;
                                }
                            }
                            // Port range, packet queue limit, keep-alive setting and dynamic
                            // properties come from the template; the stream index comes from the
                            // offer so candidates line up.
                            answerStream = new ICEMediaStream(getServerAddresses(), mediaFormats.toArray(new ICEMediaFormat[0]), supportedStream.getSdpMediaType(), supportedStream.getProtocol(), supportedStream.getRtpMode(), direction, answerEncryptionModes, encryptionRole, useDtls, multiplexRtpRtcp, supportedStream.getSctpProtocol(), supportedStream.getSctpChannelCount(), supportedStream.getSctpPort(), supportedStream.getSctpMaxMessageSize(), offerStream.getIndex());
                            answerStream._portMin = supportedStream._portMin;
                            answerStream._portMax = supportedStream._portMax;
                            answerStream._maxQueuedPackets = supportedStream._maxQueuedPackets;
                            answerStream.setDisableKeepAliveThread(supportedStream.getDisableKeepAliveThread());
                            answerStream.setDynamicProperties(supportedStream.getDynamicProperties());
                            if (useDtls) {
                                // With DTLS the peer fingerprint comes from the offered stream.
                                answerStream.setRemoteFingerprintAttribute(offerStream.getFingerprintAttribute());
                            }
                            // Stops at the first compatible template; an incompatible one lets the
                            // search continue with the next desired stream.
                            break;
                        }
                    }
                }
            }
            // A rejected offered line still gets an answer stream, so the answer keeps one
            // description per offered line and positions stay aligned.
            if (answerStream == null) {
                answerStream = new ICEMediaStream(getServerAddresses(), offerStream.getMediaFormats(), offerStream.getSdpMediaType(), offerStream.getProtocol(), offerStream.getRtpMode(), Direction.Inactive, offerStream.getEncryptionModes(), offerStream.getEncryptionRole(), offerStream.getOfferDtls(), offerStream.getMultiplexRtpRtcp(), offerStream.getSctpProtocol(), offerStream.getSctpChannelCount(), offerStream.getSctpPort(), offerStream.getSctpMaxMessageSize(), offerStream.getIndex());
                answerStream.setDisabled(true);
            }
            // Peer credentials are set on every answer stream, rejected ones included.
            answerStream.setPeerCname(offerStream.getCname());
            answerStream.setPeerUsername(offerStream.getUsername());
            answerStream.setPeerPassword(offerStream.getPassword());
            updateMediaStreamProps(answerStream);
            setMediaStreamCallbacks(answerStream);
            // Same shared-certificate rule as in the constructor.
            if (answerStream.getOfferDtls()) {
                if (_dtlsCertificate == null) {
                    _dtlsCertificate = Certificate.generateCertificate();
                } else if (_dtlsCertificate.getIsExpiring() && _dtlsCertificate.getAutoRegenerate()) {
                    _dtlsCertificate.regenerate();
                }
                answerStream.setDtlsCertificate(_dtlsCertificate);
            }
            answerStream.initializeEncryption(useDtls);
            // Answer crypto attributes whose suite matches an offered one take the offer's tag.
            if (offerStream.getCryptoAttributes() != null && answerStream.getCryptoAttributes() != null) {
                for (SDPCryptoAttribute offerCrypto : offerStream.getCryptoAttributes()) {
                    for (SDPCryptoAttribute answerCrypto : answerStream.getCryptoAttributes()) {
                        String cryptoSuite = offerCrypto.getCryptoSuite();
                        if ((cryptoSuite == null ? cryptoSuite == answerCrypto.getCryptoSuite() : cryptoSuite.equals(answerCrypto.getCryptoSuite()))) {
                            answerCrypto.setTag(offerCrypto.getTag());
                        }
                    }
                }
            }
            answer.add(answerStream);
        }
        return answer.toArray(new ICEMediaStream[0]);
    }

    private void processPeerClose(String value) {
        raisePeerClose(value);
    }

    /**
     * Turns a peer close into a local disconnect with the peer's reason; a Down with that reason
     * follows only when the disconnect completes without an exception.
     */
    private void processPeerCloseArgs(String value) {
        ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs(value);
        final ICEAgent agent = this;
        disconnectArgs.setOnComplete(new ConsumerChain<ICEDisconnectCompleteArgs>() {

            @Override
            public void invoke(ICEDisconnectCompleteArgs completeArgs) {
                try {
                    agent.processPeerCloseArgsComplete(completeArgs);
                } catch (Exception ignored) {
                }
            }
        });
        disconnect(disconnectArgs);
    }

    private void processPeerCloseArgsComplete(ICEDisconnectCompleteArgs value) {
        if (value.getException() == null) {
            raiseDown(value.getReason(), false, false);
        }
    }

    private void processPeerRTCPPackets(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream mediaStream) {
        // Delivery step after buffering; null packet arrays are dropped rather than raised.
        if (packets != null) {
            raiseReceiveRTCP(mediaStream, packets);
        }
    }

    private void processPeerRTPPacket(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream mediaStream) {
        // Null packets are dropped rather than raised.
        if (packet != null) {
            raiseReceiveRTP(mediaStream, mediaFormat, packet);
        }
    }

    private void processPeerSCTPMessage(SCTPMessage message, int channelIndex, ICEMediaStream mediaStream) {
        // Null messages are dropped rather than raised.
        if (message != null) {
            raiseReceiveSCTP(mediaStream, message, channelIndex);
        }
    }

    private void processRelayFailure() {
        raiseRelayFailure();
    }

    private void processRTCPPackets(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream mediaStream) {
        // Stream callbacks go through the raisePeer methods, which buffer until the agent is
        // Completing.
        raisePeerRTCPPackets(packets, localCandidate, remoteAddress, mediaStream);
    }

    private void processRTPPacket(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream mediaStream) {
        raisePeerRTPPacket(packet, localCandidate, remoteAddress, mediaFormat, mediaStream);
    }

    private void processSCTPFinished() {
        concludeProcessing();
    }

    private void processSCTPMessage(SCTPMessage message, int channelIndex, ICEMediaStream mediaStream) {
        raisePeerSCTPMessage(message, channelIndex, mediaStream);
    }

    private void processSTUNMessage(STUNMessage stun, ICECandidate localCandidate, TransportAddress remoteAddress) {
        // STUN traffic from any stream feeds pair learning and nomination in updateCandidatePair.
        updateCandidatePair(stun, localCandidate, remoteAddress);
    }

    private void raiseAcceptComplete() {
        if (_acceptArgs.getOnComplete() != null) {
            ICEAcceptCompleteArgs args = new ICEAcceptCompleteArgs();
            args.setOfferAnswer(_acceptArgs.getOfferAnswer());
            args.setDynamicProperties(_acceptArgs.getDynamicProperties());
            _acceptArgs.getOnComplete().invoke(args);
        }
    }

    private void raiseAcceptFailure(Exception ex) {
        if (_acceptArgs.getOnFailure() != null) {
            ICEAcceptFailureArgs args = new ICEAcceptFailureArgs();
            args.setOfferAnswer(_acceptArgs.getOfferAnswer());
            args.setDynamicProperties(_acceptArgs.getDynamicProperties());
            args.setException(ex);
            _acceptArgs.getOnFailure().invoke(args);
        }
    }

    /**
     * The success args carry a snapshot of the negotiated streams as they stand after the answer
     * was applied.
     */
    private void raiseAcceptSuccess() {
        if (_acceptArgs.getOnSuccess() != null) {
            ICEAcceptSuccessArgs args = new ICEAcceptSuccessArgs();
            args.setOfferAnswer(_acceptArgs.getOfferAnswer());
            args.setDynamicProperties(_acceptArgs.getDynamicProperties());
            args.setMediaStreams(__mediaStreams.toArray(new ICEMediaStream[0]));
            _acceptArgs.getOnSuccess().invoke(args);
        }
    }

    /**
     * Reached only outside early mode, through processCandidate.
     */
    private void raiseCandidate(Candidate candidate) {
        ConsumerChain<ICEAgentCandidateArgs> onCandidate = _onCandidate;
        if (onCandidate != null) {
            ICEAgentCandidateArgs args = new ICEAgentCandidateArgs();
            args.setCandidate(candidate);
            args.setDynamicProperties(super.getDynamicProperties());
            onCandidate.invoke(args);
        }
    }

    private void raiseCreateComplete() {
        if (_createArgs.getOnComplete() != null) {
            ICECreateCompleteArgs args = new ICECreateCompleteArgs();
            args.setDynamicProperties(_createArgs.getDynamicProperties());
            _createArgs.getOnComplete().invoke(args);
        }
    }

    private void raiseCreateFailure(Exception ex) {
        if (_createArgs.getOnFailure() != null) {
            ICECreateFailureArgs args = new ICECreateFailureArgs();
            args.setDynamicProperties(_createArgs.getDynamicProperties());
            args.setException(ex);
            _createArgs.getOnFailure().invoke(args);
        }
    }

    private void raiseCreateSuccess(OfferAnswer offer) {
        if (_createArgs.getOnSuccess() != null) {
            ICECreateSuccessArgs args = new ICECreateSuccessArgs();
            args.setDynamicProperties(_createArgs.getDynamicProperties());
            args.setOfferAnswer(offer);
            _createArgs.getOnSuccess().invoke(args);
        }
    }

    /**
     * A dead stream disconnects the agent; disconnect itself raises Down with this reason, and
     * after a clean completion another Down carries the dead-stream flag.
     */
    void raiseDeadStream() {
        ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs("Dead stream detected.");
        final ICEAgent agent = this;
        disconnectArgs.setOnComplete(new ConsumerChain<ICEDisconnectCompleteArgs>() {

            @Override
            public void invoke(ICEDisconnectCompleteArgs completeArgs) {
                try {
                    agent.raiseDeadStreamComplete(completeArgs);
                } catch (Exception ignored) {
                }
            }
        });
        disconnect(disconnectArgs);
    }

    private void raiseDeadStreamComplete(ICEDisconnectCompleteArgs value) {
        if (value.getException() == null) {
            raiseDown(value.getReason(), true, false);
        }
    }

    /**
     * Accepts a null disconnect, since disconnectComplete passes the stored field without checking
     * it.
     */
    private void raiseDisconnectComplete(ICEDisconnectArgs disconnect, Exception ex) {
        if (disconnect != null && disconnect.getOnComplete() != null) {
            ICEDisconnectCompleteArgs args = new ICEDisconnectCompleteArgs();
            args.setDynamicProperties(disconnect.getDynamicProperties());
            args.setReason(disconnect.getReason());
            args.setException(ex);
            disconnect.getOnComplete().invoke(args);
        }
    }

    /**
     * Streams are marked completed before the handlers run, whatever the reason.
     */
    private void raiseDown(String reason, boolean deadStreamDetected, boolean relayFailureDetected) {
        for (ICEMediaStream currentStream : __mediaStreams) {
            currentStream.setCompleted();
        }
        ConsumerChain<ICEAgentDownArgs> onDown = _onDown;
        if (onDown != null) {
            ICEAgentDownArgs args = new ICEAgentDownArgs();
            args.setReason(reason);
            args.setDynamicProperties(super.getDynamicProperties());
            args.setDeadStreamDetected(deadStreamDetected);
            args.setRelayFailureDetected(relayFailureDetected);
            onDown.invoke(args);
        }
    }

    /**
     * Raised by whichever of create and accept runs first, with the agent's role.
     */
    private void raiseInit() {
        ConsumerChain<ICEAgentInitArgs> onInit = _onInit;
        if (onInit != null) {
            ICEAgentInitArgs args = new ICEAgentInitArgs();
            args.setRole(getRole());
            args.setDynamicProperties(super.getDynamicProperties());
            onInit.invoke(args);
        }
    }

    /**
     * Without handlers the input array passes through unchanged.
     */
    private ICELocalAddress[] raiseLocalAddresses(ICELocalAddress[] addresses) {
        ConsumerChain<ICEAgentLocalAddressesArgs> onLocalAddresses = _onLocalAddresses;
        if (onLocalAddresses != null) {
            ICEAgentLocalAddressesArgs args = new ICEAgentLocalAddressesArgs();
            args.setLocalAddresses(addresses);
            args.setDynamicProperties(super.getDynamicProperties());
            onLocalAddresses.invoke(args);
            return args.getLocalAddresses();
        } else {
            return addresses;
        }
    }

    /**
     * Early mode skips the queue, because doICE only runs after the offer is sent and candidates
     * must reach the offer first. Same double-checked pattern as addRemoteCandidate.
     */
    void raiseLocalCandidate(ICECandidate candidate) {
        if (!_peerReady && !_earlyCandidates) {
            synchronized (_peerReadyLock) {
                if (!_peerReady) {
                    ICELocalCandidateArgs args = new ICELocalCandidateArgs();
                    args.setCandidate(candidate);
                    _candidateArgsQueue.add(args);
                    return;
                }
            }
        }
        processCandidate(candidate);
    }

    /**
     * Closes arriving before Completing are queued and replayed by concludeProcessing after Up, so
     * the Down from a peer close follows Up.
     */
    void raisePeerClose(String value) {
        synchronized (_stateLock) {
            if ((_state == null ? _state != ICEAgentState.Completing : !_state.equals(ICEAgentState.Completing)) && (_state == null ? _state != ICEAgentState.Completed : !_state.equals(ICEAgentState.Completed))) {
                ICEPeerCloseArgs args = new ICEPeerCloseArgs();
                args.setReason(value);
                _peerCloseArgsQueue.add(args);
                return;
            }
        }
        processPeerCloseArgs(value);
    }

    /**
     * Buffers RTCP until Completing; the lock is shared with the replay in concludeProcessing.
     */
    void raisePeerRTCPPackets(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream mediaStream) {
        synchronized (_stateLock) {
            if ((_state == null ? _state != ICEAgentState.Completing : !_state.equals(ICEAgentState.Completing)) && (_state == null ? _state != ICEAgentState.Completed : !_state.equals(ICEAgentState.Completed))) {
                ICEPeerRTCPPacketsArgs args = new ICEPeerRTCPPacketsArgs();
                args.setPackets(packets);
                args.setLocalCandidate(localCandidate);
                args.setRemoteAddress(remoteAddress);
                args.setMediaStream(mediaStream);
                _peerRTCPPacketsArgsQueue.add(args);
                return;
            }
        }
        processPeerRTCPPackets(packets, localCandidate, remoteAddress, mediaStream);
    }

    /**
     * Same buffering rule for RTP, keeping the media format with the packet.
     */
    void raisePeerRTPPacket(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream mediaStream) {
        synchronized (_stateLock) {
            if ((_state == null ? _state != ICEAgentState.Completing : !_state.equals(ICEAgentState.Completing)) && (_state == null ? _state != ICEAgentState.Completed : !_state.equals(ICEAgentState.Completed))) {
                ICEPeerRTPPacketArgs args = new ICEPeerRTPPacketArgs();
                args.setPacket(packet);
                args.setLocalCandidate(localCandidate);
                args.setRemoteAddress(remoteAddress);
                args.setMediaStream(mediaStream);
                args.setMediaFormat(mediaFormat);
                _peerRTPPacketArgsQueue.add(args);
                return;
            }
        }
        processPeerRTPPacket(packet, localCandidate, remoteAddress, mediaFormat, mediaStream);
    }

    /**
     * Same buffering rule for SCTP messages.
     */
    void raisePeerSCTPMessage(SCTPMessage message, int channelIndex, ICEMediaStream mediaStream) {
        synchronized (_stateLock) {
            if ((_state == null ? _state != ICEAgentState.Completing : !_state.equals(ICEAgentState.Completing)) && (_state == null ? _state != ICEAgentState.Completed : !_state.equals(ICEAgentState.Completed))) {
                ICEPeerSCTPMessageArgs args = new ICEPeerSCTPMessageArgs();
                args.setMessage(message);
                args.setChannelIndex(channelIndex);
                args.setMediaStream(mediaStream);
                _peerSCTPMessageArgsQueue.add(args);
                return;
            }
        }
        processPeerSCTPMessage(message, channelIndex, mediaStream);
    }

    private void raiseReceiveRTCP(ICEMediaStream mediaStream, RTCPPacket[] rtcpPackets) {
        int mediaStreamIndex = mediaStream.getIndex();
        int trackIndex = mediaStream.getIndex();
        ICEMediaStream[] mediaStreams = getMediaStreams();
        // mediaIndex is the stream's position; streamIndex counts earlier streams of the same
        // type. With audio, video, audio, video, the video at position 3 starts at 3, loses 1 for
        // each of the two audio streams before it, and ends at 1.
        int precedingCount = trackIndex;
        // index among the preceding streams of the same media type
        for (int i = 0; i < precedingCount; i++) {
            String sdpMediaType = mediaStreams[i].getSdpMediaType();
            if (sdpMediaType == null ? sdpMediaType != mediaStream.getSdpMediaType() : !sdpMediaType.equals(mediaStream.getSdpMediaType())) {
                trackIndex--;
            }
        }
        ConsumerChain<ICEAgentReceiveRTCPArgs> onReceiveRTCP = _onReceiveRTCP;
        if (onReceiveRTCP != null) {
            ICEAgentReceiveRTCPArgs args = new ICEAgentReceiveRTCPArgs();
            args.setMediaStream(mediaStream);
            args.setPackets(rtcpPackets);
            args.setStreamIndex(trackIndex);
            args.setMediaIndex(mediaStreamIndex);
            args.setDynamicProperties(super.getDynamicProperties());
            onReceiveRTCP.invoke(args);
        }
    }

    private void raiseReceiveRTP(ICEMediaStream mediaStream, ICEMediaFormat mediaFormat, RTPPacket packet) {
        int mediaStreamIndex = mediaStream.getIndex();
        int trackIndex = mediaStream.getIndex();
        ICEMediaStream[] mediaStreams = getMediaStreams();
        // Same computation as for RTCP; the first stream of any media type gets streamIndex 0.
        int precedingCount = trackIndex;
        // index among the preceding streams of the same media type
        for (int i = 0; i < precedingCount; i++) {
            String sdpMediaType = mediaStreams[i].getSdpMediaType();
            if (sdpMediaType == null ? sdpMediaType != mediaStream.getSdpMediaType() : !sdpMediaType.equals(mediaStream.getSdpMediaType())) {
                trackIndex--;
            }
        }
        ConsumerChain<ICEAgentReceiveRTPArgs> onReceiveRTP = _onReceiveRTP;
        if (onReceiveRTP != null) {
            ICEAgentReceiveRTPArgs args = new ICEAgentReceiveRTPArgs();
            args.setMediaStream(mediaStream);
            args.setMediaFormat(mediaFormat);
            args.setPacket(packet);
            args.setStreamIndex(trackIndex);
            args.setMediaIndex(mediaStreamIndex);
            args.setDynamicProperties(super.getDynamicProperties());
            onReceiveRTP.invoke(args);
        }
    }

    private void raiseReceiveSCTP(ICEMediaStream mediaStream, SCTPMessage message, int channelIndex) {
        int mediaStreamIndex = mediaStream.getIndex();
        int trackIndex = mediaStream.getIndex();
        ICEMediaStream[] mediaStreams = getMediaStreams();
        // Same computation; a data stream at position 2 after one audio and one video stream gets
        // streamIndex 0.
        int precedingCount = trackIndex;
        // index among the preceding streams of the same media type
        for (int i = 0; i < precedingCount; i++) {
            String sdpMediaType = mediaStreams[i].getSdpMediaType();
            if (sdpMediaType == null ? sdpMediaType != mediaStream.getSdpMediaType() : !sdpMediaType.equals(mediaStream.getSdpMediaType())) {
                trackIndex--;
            }
        }
        ConsumerChain<ICEAgentReceiveSCTPArgs> onReceiveSCTP = _onReceiveSCTP;
        if (onReceiveSCTP != null) {
            ICEAgentReceiveSCTPArgs args = new ICEAgentReceiveSCTPArgs();
            args.setMediaStream(mediaStream);
            args.setMessage(message);
            args.setChannelIndex(channelIndex);
            args.setStreamIndex(trackIndex);
            args.setMediaIndex(mediaStreamIndex);
            args.setDynamicProperties(super.getDynamicProperties());
            onReceiveSCTP.invoke(args);
        }
    }

    /**
     * Like raiseDeadStream, but the Down after a clean completion flags a relay failure.
     */
    void raiseRelayFailure() {
        ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs("Relay failure detected.");
        final ICEAgent agent = this;
        disconnectArgs.setOnComplete(new ConsumerChain<ICEDisconnectCompleteArgs>() {

            @Override
            public void invoke(ICEDisconnectCompleteArgs completeArgs) {
                try {
                    agent.raiseRelayFailureComplete(completeArgs);
                } catch (Exception ignored) {
                }
            }
        });
        disconnect(disconnectArgs);
    }

    private void raiseRelayFailureComplete(ICEDisconnectCompleteArgs value) {
        if (value.getException() == null) {
            raiseDown(value.getReason(), false, true);
        }
    }

    /**
     * Streams are marked completed, then handlers get the role and a snapshot of the streams.
     */
    private void raiseUp() {
        for (ICEMediaStream currentStream : __mediaStreams) {
            currentStream.setCompleted();
        }
        ConsumerChain<ICEAgentUpArgs> onUp = _onUp;
        if (onUp != null) {
            ICEAgentUpArgs args = new ICEAgentUpArgs();
            args.setRole(getRole());
            args.setMediaStreams(getMediaStreams());
            args.setDynamicProperties(super.getDynamicProperties());
            onUp.invoke(args);
        }
    }

    public void removeOnCandidate(ConsumerChain<ICEAgentCandidateArgs> value) {
        // split takes out a handler previously merged in; pass the object the add method returned.
        _onCandidate = MergeUtils.split(_onCandidate, value);
    }

    public void removeOnDown(ConsumerChain<ICEAgentDownArgs> value) {
        _onDown = MergeUtils.split(_onDown, value);
    }

    public void removeOnInit(ConsumerChain<ICEAgentInitArgs> value) {
        _onInit = MergeUtils.split(_onInit, value);
    }

    public void removeOnLocalAddresses(ConsumerChain<ICEAgentLocalAddressesArgs> value) {
        _onLocalAddresses = MergeUtils.split(_onLocalAddresses, value);
    }

    public void removeOnReceiveRTCP(ConsumerChain<ICEAgentReceiveRTCPArgs> value) {
        _onReceiveRTCP = MergeUtils.split(_onReceiveRTCP, value);
    }

    public void removeOnReceiveRTP(ConsumerChain<ICEAgentReceiveRTPArgs> value) {
        _onReceiveRTP = MergeUtils.split(_onReceiveRTP, value);
    }

    public void removeOnReceiveSCTP(ConsumerChain<ICEAgentReceiveSCTPArgs> value) {
        _onReceiveSCTP = MergeUtils.split(_onReceiveSCTP, value);
    }

    public void removeOnUp(ConsumerChain<ICEAgentUpArgs> value) {
        _onUp = MergeUtils.split(_onUp, value);
    }

    /**
     * Returns -1 before Completing or Completed, for a null stream slot, or when sending fails,
     * and a failed send also starts a disconnect with the error text. A disabled stream throws,
     * and an index outside the stream list throws from the array access.
     */
    public int sendRTCP(RTCPPacket[] packets, int mediaIndex)
            throws Exception {
        synchronized (_stateLock) {
            if ((_state == null ? _state != ICEAgentState.Completing : !_state.equals(ICEAgentState.Completing)) && (_state == null ? _state != ICEAgentState.Completed : !_state.equals(ICEAgentState.Completed))) {
                return -1;
            }
        }
        ICEMediaStream mediaStream = getMediaStreams()[mediaIndex];
        if (mediaStream != null) {
            if (mediaStream.getDisabled()) {
                throw new Exception("Cannot send. Media stream is unsupported by peer.");
            }
            try {
                return mediaStream.sendRTCP(packets);
            } catch (Exception ex) {
                disconnect(new ICEDisconnectArgs(Strings.format("Could not send RTCP. {0}", ex.getMessage())));
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Same rules as sendRTCP.
     */
    public int sendRTP(RTPPacket packet, byte payloadType, int mediaIndex)
            throws Exception {
        synchronized (_stateLock) {
            if ((_state == null ? _state != ICEAgentState.Completing : !_state.equals(ICEAgentState.Completing)) && (_state == null ? _state != ICEAgentState.Completed : !_state.equals(ICEAgentState.Completed))) {
                return -1;
            }
        }
        ICEMediaStream mediaStream = getMediaStreams()[mediaIndex];
        if (mediaStream != null) {
            if (mediaStream.getDisabled()) {
                throw new Exception("Cannot send. Media stream is unsupported by peer.");
            }
            // The payload type is written into the caller's packet before sending.
            packet.setPayloadType(payloadType);
            try {
                return mediaStream.sendRTP(packet);
            } catch (Exception ex) {
                disconnect(new ICEDisconnectArgs(Strings.format("Could not send RTP. {0}", ex.getMessage())));
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Unlike RTP and RTCP, failures throw: not ready, disabled, or a send error, which is rethrown
     * after the disconnect starts. The stream slot is not checked for null.
     */
    public void sendSCTP(SendSCTPArgs args, int mediaIndex)
            throws Exception {
        synchronized (_stateLock) {
            if ((_state == null ? _state != ICEAgentState.Completing : !_state.equals(ICEAgentState.Completing)) && (_state == null ? _state != ICEAgentState.Completed : !_state.equals(ICEAgentState.Completed))) {
                throw new Exception("Media stream is not ready.");
            }
        }
        ICEMediaStream mediaStream = getMediaStreams()[mediaIndex];
        if (mediaStream.getDisabled()) {
            throw new Exception("Media stream is unsupported by peer.");
        }
        try {
            mediaStream.sendSCTP(args);
            return;
        } catch (Exception ex) {
            disconnect(new ICEDisconnectArgs(Strings.format("Could not send SCTP. {0}", ex.getMessage())));
            throw ex;
        }
    }

    /**
     * Each setter stores its value and pushes every agent setting to the negotiated and desired
     * streams.
     */
    private void setDisableAutomaticReports(boolean value) {
        __disableAutomaticReports = value;
        updateMediaStreamProps();
    }

    private void setGeneratedCname(String value) {
        __generatedCname = value;
        updateMediaStreamProps();
    }

    private void setGeneratedPassword(String value) {
        __generatedPassword = value;
        updateMediaStreamProps();
    }

    private void setGeneratedUsername(String value) {
        __generatedUsername = value;
        updateMediaStreamProps();
    }

    /**
     * Routes each stream event to this agent; every wrapper catches exceptions from the agent side
     * so they do not reach the stream.
     */
    private void setMediaStreamCallbacks(ICEMediaStream mediaStream) {
        final ICEAgent agent = this;
        mediaStream.setOnDeadStream(new MulticastAction() {

            @Override
            public void invoke() {
                try {
                    agent.processDeadStream();
                } catch (Exception ignored) {
                }
            }
        });
        final ICEAgent agent1 = this;
        mediaStream.setOnRelayFailure(new MulticastAction() {

            @Override
            public void invoke() {
                try {
                    agent1.processRelayFailure();
                } catch (Exception ignored) {
                }
            }
        });
        final ICEAgent agent2 = this;
        mediaStream.setOnSTUNMessage(new BiConsumerDataSend<STUNMessage, ICECandidate, TransportAddress>() {

            @Override
            public void invoke(STUNMessage message, ICECandidate localCandidate, TransportAddress remoteAddress) {
                try {
                    agent2.processSTUNMessage(message, localCandidate, remoteAddress);
                } catch (Exception ignored) {
                }
            }
        });
        final ICEAgent agent3 = this;
        mediaStream.setOnRTPPacket(new RtpPacketHandler<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream>() {

            @Override
            public void invoke(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream stream) {
                try {
                    agent3.processRTPPacket(packet, localCandidate, remoteAddress, mediaFormat, stream);
                } catch (Exception ignored) {
                }
            }
        });
        final ICEAgent agent4 = this;
        mediaStream.setOnRTCPPackets(new DataReceiveHandler<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream>() {

            @Override
            public void invoke(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream stream) {
                try {
                    agent4.processRTCPPackets(packets, localCandidate, remoteAddress, stream);
                } catch (Exception ignored) {
                }
            }
        });
        final ICEAgent agent5 = this;
        mediaStream.setOnSCTPMessage(new BiConsumerDataSend<SCTPMessage, Integer, ICEMediaStream>() {

            @Override
            public void invoke(SCTPMessage message, Integer channelIndex, ICEMediaStream stream) {
                try {
                    agent5.processSCTPMessage(message, channelIndex, stream);
                } catch (Exception ignored) {
                }
            }
        });
        final ICEAgent agent6 = this;
        mediaStream.setOnLocalCandidate(new ConsumerChain<ICECandidate>() {

            @Override
            public void invoke(ICECandidate candidate) {
                try {
                    agent6.processLocalCandidate(candidate);
                } catch (Exception ignored) {
                }
            }
        });
        final ICEAgent agent7 = this;
        mediaStream.setOnPeerClose(new ConsumerChain<String>() {

            @Override
            public void invoke(String reason) {
                try {
                    agent7.processPeerClose(reason);
                } catch (Exception ignored) {
                }
            }
        });
        final ICEAgent agent8 = this;
        mediaStream.setOnDTLSFinished(new MulticastAction() {

            @Override
            public void invoke() {
                try {
                    agent8.processDTLSFinished();
                } catch (Exception ignored) {
                }
            }
        });
        final ICEAgent agent9 = this;
        mediaStream.setOnSCTPFinished(new MulticastAction() {

            @Override
            public void invoke() {
                try {
                    agent9.processSCTPFinished();
                } catch (Exception ignored) {
                }
            }
        });
        // Component callbacks are set after the stream's own callbacks are in place.
        mediaStream.setComponentCallbacks();
    }

    private void setRole(ICEAgentRole value) {
        __role = value;
        updateMediaStreamProps();
    }

    /**
     * Unlike the other setters this does not push to streams; answer streams receive server
     * addresses as a constructor argument.
     */
    private void setServerAddresses(TransportAddress[] value) {
        _serverAddresses = value;
    }

    private void setSuppressPrivateCandidates(boolean value) {
        __suppressPrivateCandidates = value;
        updateMediaStreamProps();
    }

    private void setSuppressPublicCandidates(boolean value) {
        __suppressPublicCandidates = value;
        updateMediaStreamProps();
    }

    private void setSuppressRelayCandidates(boolean value) {
        __suppressRelayCandidates = value;
        updateMediaStreamProps();
    }

    private void setTieBreaker(long value) {
        __tieBreaker = value;
        updateMediaStreamProps();
    }

    private void setVirtualAdapters(VirtualAdapter[] value) {
        __virtualAdapters = value;
        updateMediaStreamProps();
    }

    void updateCandidatePair(STUNMessage stun, ICECandidate localCandidate, TransportAddress remoteAddress) {
        // The local candidate's stream index and 1-based component id locate the component that
        // received the message.
        ICEMediaStream mediaStream = getMediaStreams()[localCandidate.getMediaStreamIndex()];
        ICEComponent component = mediaStream.getComponents()[localCandidate.getComponentId() - 1];
        // An unknown source address becomes a new peer reflexive candidate tied to the receiving
        // local candidate, with its priority taken from the STUN message and credentials from the
        // stream.
        ICECandidate remoteCandidate = component.getCheckList().findMatchingRemoteCandidate(remoteAddress.getIPAddress(), remoteAddress.getPort());
        if (remoteCandidate == null) {
            ICEUdpPeerReflexiveCandidate peerReflexiveCandidate = new ICEUdpPeerReflexiveCandidate(remoteAddress.getIPAddress(), remoteAddress.getPort(), component.getId(), component.getSdpMediaType(), component.getMediaStreamIndex(), (ICEUdpCandidate) (ICEUdpCandidate) localCandidate);
            peerReflexiveCandidate.setPriority(stun.getPriority().getPriority());
            peerReflexiveCandidate.setCname(mediaStream.getPeerCname());
            peerReflexiveCandidate.setUsername(mediaStream.getPeerUsername());
            peerReflexiveCandidate.setPassword(mediaStream.getPeerPassword());
            if (LogDispatcher.isEnabled()) {
                LogDispatcher.debug("Learned new remote peer reflexive candidate {0} for {1} stream.", new String[]{peerReflexiveCandidate.toString(), component.getSdpMediaType()});
            }
            remoteCandidate = peerReflexiveCandidate;
        }
        // Priority depends on role; an existing matching pair is reused so its state is kept, and
        // a new one enters as Waiting, where getWaitingCandidatePair hands it to the check thread.
        ICECandidatePair candidatePair = new ICECandidatePair(localCandidate, remoteCandidate);
        candidatePair.assignPriority(getRole());
        ICECandidatePair existingCandidatePair = component.getCheckList().findMatchingCandidatePair(candidatePair);
        if (existingCandidatePair != null) {
            candidatePair = existingCandidatePair;
        } else {
            candidatePair.setState(ICECandidatePairState.Waiting);
            component.getCheckList().addCandidatePair(candidatePair);
        }
        // Only a controlled agent acts on USE-CANDIDATE: an already succeeded pair is nominated at
        // once and concludeProcessing checks whether everything is done; otherwise the flag is
        // recorded on the pair.
        if ((getRole() == null ? getRole() == ICEAgentRole.Controlled : getRole().equals(ICEAgentRole.Controlled)) && stun.getUseCandidate() != null) {
            if ((candidatePair.getState() == null ? candidatePair.getState() == ICECandidatePairState.Succeeded : candidatePair.getState().equals(ICECandidatePairState.Succeeded))) {
                candidatePair.getValidPair().setNominated(true);
                candidatePair.getValidPair().getLocalCandidate().getOnNominatedPairFound().invoke();
                concludeProcessing();
            } else {
                candidatePair.setUseCandidateReceived(true);
            }
        }
    }

    /**
     * Applies to negotiated and desired streams; before create __mediaStreams is empty, and when
     * offering both hold the same objects, which are then updated twice.
     */
    private void updateMediaStreamProps() {
        updateMediaStreamProps(getMediaStreams());
        updateMediaStreamProps(_desiredMediaStreams);
    }

    /**
     * Copies every agent-wide setting onto one stream, then lets it refresh its components.
     */
    private void updateMediaStreamProps(ICEMediaStream mediaStream) {
        mediaStream.setRole(getRole());
        mediaStream.setSuppressPrivateCandidates(getSuppressPrivateCandidates());
        mediaStream.setSuppressPublicCandidates(getSuppressPublicCandidates());
        mediaStream.setSuppressRelayCandidates(getSuppressRelayCandidates());
        mediaStream.setCname(getGeneratedCname());
        mediaStream.setUsername(getGeneratedUsername());
        mediaStream.setPassword(getGeneratedPassword());
        mediaStream.setTieBreaker(getTieBreaker());
        mediaStream.setDisableAutomaticReports(getDisableAutomaticReports());
        mediaStream.setVirtualAdapters(getVirtualAdapters());
        mediaStream.updateComponentProps();
    }

    /**
     * Null-tolerant because the constructor calls setRole before _desiredMediaStreams is assigned.
     */
    private void updateMediaStreamProps(ICEMediaStream[] mediaStreams) {
        if (mediaStreams != null) {
            for (ICEMediaStream mediaStream : mediaStreams) {
                updateMediaStreamProps(mediaStream);
            }
        }
    }
}
