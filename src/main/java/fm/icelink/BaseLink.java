/*
 * Manages one peer link's lifecycle on top of BaseConference and leaves the transport work to
 * subclasses through the abstract *Internal methods. The expected order is initialize, then
 * createOffer or createAnswer plus accept, then the remote candidates, then close. initialize must
 * complete before create or accept will run. Remote candidates that arrive before both create and
 * accept have succeeded are held in _earlyCandidates and flushed by whichever of the two completes
 * last. Lifecycle flags share _stateLock, and the once-only Init/Up/Down events share _raisedLock.
 * The send methods refuse to work unless raiseUp has marked the link opened and close has not
 * started.
 */
package fm.icelink;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.ConsumerChain;
import app.chat.ExceptionLogger;
import app.chat.Guid;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.LongFormatter;
import app.chat.MergeUtils;
import app.chat.MulticastAction;
import app.chat.SafeCast;
import app.chat.Strings;

public abstract class BaseLink extends BaseConference {

    /**
     * A random GUID string made once per instance; onCreateSuccess copies it onto every
     * offer/answer this link creates.
     */
    private String __tieBreaker = Guid.random().toString();

    public String getTieBreaker() {
        return __tieBreaker;
    }

    /**
     * Set by create: true through createOffer, false through createAnswer. onCreateSuccess copies
     * it into the offer/answer's IsOffer flag.
     */
    private boolean __controlling;

    public boolean getControlling() {
        return __controlling;
    }

    /**
     * Recorded by accept from its AcceptArgs after the once-only check passes and before
     * acceptInternal runs.
     */
    private OfferAnswer __remoteOfferAnswer;

    public OfferAnswer getRemoteOfferAnswer() {
        return __remoteOfferAnswer;
    }

    /**
     * Together with __hasCreated this forms a small state machine. create sets creating. Success
     * clears creating and sets created. Failure clears both flags, so the create guard lets a
     * later attempt through.
     */
    private boolean __isCreating = false;

    public boolean getIsCreating() {
        return __isCreating;
    }

    private boolean __hasCreated = false;

    public boolean getHasCreated() {
        return __hasCreated;
    }

    /**
     * Mirrors the create pair for accept: onAcceptFailure clears both flags, so accept can be
     * attempted again after a reported failure.
     */
    private boolean __isAccepting = false;

    public boolean getIsAccepting() {
        return __isAccepting;
    }

    private boolean __hasAccepted = false;

    public boolean getHasAccepted() {
        return __hasAccepted;
    }

    /**
     * close sets closing. onCloseComplete clears it and sets __hasClosed even when an exception is
     * passed, so the close guard rejects every later call.
     */
    private boolean __isClosing = false;

    public boolean getIsClosing() {
        return __isClosing;
    }

    private boolean __hasClosed = false;

    public boolean getHasClosed() {
        return __hasClosed;
    }

    /**
     * Set true by raiseInit and cleared by raiseUp or raiseDown.
     */
    private boolean __isOpening = false;

    public boolean getIsOpening() {
        return __isOpening;
    }

    /**
     * Set only by raiseUp and never cleared here, unlike __isOpened, which raiseDown resets.
     */
    private boolean __hasOpened = false;

    public boolean getHasOpened() {
        return __hasOpened;
    }

    /**
     * Set in raiseUp after the state flags, and never reset in this class.
     */
    private boolean __wasUp;

    public boolean getWasUp() {
        return __wasUp;
    }

    /**
     * Gate for sendRTCP, sendRTP and sendSCTP: true only between raiseUp and raiseDown.
     */
    private boolean __isOpened = false;

    public boolean getIsOpened() {
        return __isOpened;
    }

    /**
     * Assigned by raiseOfferAnswer each time a local offer/answer is produced.
     */
    private OfferAnswer __localOfferAnswer;

    public OfferAnswer getLocalOfferAnswer() {
        return __localOfferAnswer;
    }

    /**
     * This class has no setter for it. sendRTP indexes it by a stream's position in getStreams(),
     * so the two arrays must line up entry for entry.
     */
    Stream[] __negotiatedStreams = null;

    public Stream[] getNegotiatedStreams() {
        return __negotiatedStreams;
    }

    /**
     * Becomes true once a public or relay candidate is raised, or when a local SDP contains a
     * srflx or relay candidate. It is only ever OR-ed, so it never returns to false.
     */
    private boolean __reachedServer;

    public boolean getReachedServer() {
        return __reachedServer;
    }

    /**
     * Set true at the start of accept, before acceptInternal reports any outcome.
     */
    private boolean __reachedPeer;

    public boolean getReachedPeer() {
        return __reachedPeer;
    }

    /**
     * Holds only the local candidates actually delivered to an onCandidate handler, in delivery
     * order. Its own lock keeps it independent of _stateLock.
     */
    private ArrayList<Candidate> __allLocalCandidates = new ArrayList<Candidate>();
    private Object __allLocalCandidatesLock = new Object();

    private void cacheLocalCandidate(Candidate candidate) {
        synchronized(__allLocalCandidatesLock) {
            __allLocalCandidates.add(candidate);
        }
    }

    /**
     * Copies the list into a fresh array under the lock, so callers can iterate while more
     * candidates are being appended.
     */
    public Candidate[] getAllLocalCandidates() {
        synchronized(__allLocalCandidatesLock) {
            return __allLocalCandidates.toArray(new Candidate[] {  });
        }
    }

    /**
     * Keeps order and duplicates. For example, candidates Private, Private, Relay give [Private,
     * Private, Relay].
     */
    public CandidateType[] getAllLocalCandidateTypes() {
        ArrayList<CandidateType> types = new ArrayList<CandidateType>();

        Candidate[] candidates = getAllLocalCandidates();
        for (Candidate candidate : candidates)
        {
            types.add(candidate.getType());
        }

        return types.toArray(new CandidateType[] {  });
    }

    /**
     * Records every non-null candidate passed to addRemoteCandidate, whether it is early or not.
     */
    private ArrayList<Candidate> __allRemoteCandidates = new ArrayList<Candidate>();
    private Object __allRemoteCandidatesLock = new Object();

    private void cacheRemoteCandidate(Candidate candidate) {
        synchronized(__allRemoteCandidatesLock) {
            __allRemoteCandidates.add(candidate);
        }
    }

    public Candidate[] getAllRemoteCandidates() {
        synchronized(__allRemoteCandidatesLock) {
            return __allRemoteCandidates.toArray(new Candidate[] {  });
        }
    }

    /**
     * Same ordering and duplicates as getAllLocalCandidateTypes, applied to the remote snapshot.
     */
    public CandidateType[] getAllRemoteCandidateTypes() {
        ArrayList<CandidateType> types = new ArrayList<CandidateType>();

        Candidate[] candidates = getAllRemoteCandidates();
        for (Candidate candidate : candidates)
        {
            types.add(candidate.getType());
        }

        return types.toArray(new CandidateType[] {  });
    }

    private Conference _conference;

    public Conference getConference() {
        return _conference;
    }

    /**
     * Package-private; its value is copied into the args of every link-level event raised here.
     */
    void setConference(Conference value) {
        _conference = value;
    }

    private String _peerId;

    public String getPeerId() {
        return _peerId;
    }

    public void setPeerId(String value) {
        _peerId = value;
    }

    /**
     * Opaque application value; nothing in this class reads it.
     */
    private Object _peerState;

    public Object getPeerState() {
        return _peerState;
    }

    public void setPeerState(Object value) {
        _peerState = value;
    }

    // events

    private ConsumerChain<LinkCandidateArgs>_onCandidate;

    /**
     * Every add/remove pair follows this pattern. add merges the handler into the chain through
     * MergeUtils.merge and returns the same handler so the caller can later pass it to remove,
     * which calls MergeUtils.split. The raise methods copy the field into a local before invoking
     * it.
     */
    public ConsumerChain<LinkCandidateArgs> addOnCandidate(ConsumerChain<LinkCandidateArgs> value) {
        _onCandidate = MergeUtils.merge(_onCandidate, value);
        return value;
    }

    public void removeOnCandidate(ConsumerChain<LinkCandidateArgs> value) {
        _onCandidate = MergeUtils.split(_onCandidate, value);
    }

    /**
     * Dispatched at most once, by raiseDown, and only if raiseInit ran first.
     */
    private ConsumerChain<LinkDownArgs>_onDown;

    public ConsumerChain<LinkDownArgs> addOnDown(ConsumerChain<LinkDownArgs> value) {
        _onDown = MergeUtils.merge(_onDown, value);
        return value;
    }

    public void removeOnDown(ConsumerChain<LinkDownArgs> value) {
        _onDown = MergeUtils.split(_onDown, value);
    }

    /**
     * Dispatched at most once, by raiseInit, and never after raiseDown has been recorded.
     */
    private ConsumerChain<LinkInitArgs>_onInit;

    public ConsumerChain<LinkInitArgs> addOnInit(ConsumerChain<LinkInitArgs> value) {
        _onInit = MergeUtils.merge(_onInit, value);
        return value;
    }

    public void removeOnInit(ConsumerChain<LinkInitArgs> value) {
        _onInit = MergeUtils.split(_onInit, value);
    }

    /**
     * Handlers may change the address list in the args; raiseLocalAddresses returns whatever list
     * the args hold afterwards.
     */
    private ConsumerChain<LinkLocalAddressesArgs>_onLocalAddresses;

    public ConsumerChain<LinkLocalAddressesArgs> addOnLocalAddresses(ConsumerChain<LinkLocalAddressesArgs> value) {
        _onLocalAddresses = MergeUtils.merge(_onLocalAddresses, value);
        return value;
    }

    public void removeOnLocalAddresses(ConsumerChain<LinkLocalAddressesArgs> value) {
        _onLocalAddresses = MergeUtils.split(_onLocalAddresses, value);
    }

    /**
     * Dispatched by raiseOfferAnswer with the locally created offer/answer, after onCreateSuccess
     * has stamped IsOffer and the tie-breaker on it.
     */
    private ConsumerChain<LinkOfferAnswerArgs>_onOfferAnswer;

    public ConsumerChain<LinkOfferAnswerArgs> addOnOfferAnswer(ConsumerChain<LinkOfferAnswerArgs> value) {
        _onOfferAnswer = MergeUtils.merge(_onOfferAnswer, value);
        return value;
    }

    public void removeOnOfferAnswer(ConsumerChain<LinkOfferAnswerArgs> value) {
        _onOfferAnswer = MergeUtils.split(_onOfferAnswer, value);
    }

    /**
     * Dispatched once per raiseReceiveRTCP call, with the whole packet batch.
     */
    private ConsumerChain<LinkReceiveRTCPArgs>_onReceiveRTCP;

    public ConsumerChain<LinkReceiveRTCPArgs> addOnReceiveRTCP(ConsumerChain<LinkReceiveRTCPArgs> value) {
        _onReceiveRTCP = MergeUtils.merge(_onReceiveRTCP, value);
        return value;
    }

    public void removeOnReceiveRTCP(ConsumerChain<LinkReceiveRTCPArgs> value) {
        _onReceiveRTCP = MergeUtils.split(_onReceiveRTCP, value);
    }

    private ConsumerChain<LinkReceiveRTPArgs>_onReceiveRTP;

    public ConsumerChain<LinkReceiveRTPArgs> addOnReceiveRTP(ConsumerChain<LinkReceiveRTPArgs> value) {
        _onReceiveRTP = MergeUtils.merge(_onReceiveRTP, value);
        return value;
    }

    public void removeOnReceiveRTP(ConsumerChain<LinkReceiveRTPArgs> value) {
        _onReceiveRTP = MergeUtils.split(_onReceiveRTP, value);
    }

    private ConsumerChain<LinkReceiveSCTPArgs>_onReceiveSCTP;

    public ConsumerChain<LinkReceiveSCTPArgs> addOnReceiveSCTP(ConsumerChain<LinkReceiveSCTPArgs> value) {
        _onReceiveSCTP = MergeUtils.merge(_onReceiveSCTP, value);
        return value;
    }

    public void removeOnReceiveSCTP(ConsumerChain<LinkReceiveSCTPArgs> value) {
        _onReceiveSCTP = MergeUtils.split(_onReceiveSCTP, value);
    }

    /**
     * Used by every link-level raise method as the first stop for a handler exception. Its Handled
     * flag decides whether ExceptionLogger also logs the exception.
     */
    private ConsumerChain<UnhandledExceptionArgs>_onUnhandledException;

    public ConsumerChain<UnhandledExceptionArgs> addOnUnhandledException(ConsumerChain<UnhandledExceptionArgs> value) {
        _onUnhandledException = MergeUtils.merge(_onUnhandledException, value);
        return value;
    }

    public void removeOnUnhandledException(ConsumerChain<UnhandledExceptionArgs> value) {
        _onUnhandledException = MergeUtils.split(_onUnhandledException, value);
    }

    /**
     * Dispatched at most once, by raiseUp, after every stream has received its own up event.
     */
    private ConsumerChain<LinkUpArgs>_onUp;

    public ConsumerChain<LinkUpArgs> addOnUp(ConsumerChain<LinkUpArgs> value) {
        _onUp = MergeUtils.merge(_onUp, value);
        return value;
    }

    public void removeOnUp(ConsumerChain<LinkUpArgs> value) {
        _onUp = MergeUtils.split(_onUp, value);
    }

    /**
     * Set by initializeComplete. Until then, create and accept throw.
     */
    private boolean _initialized = false;

    /**
     * Strips any query string from each server address in place, so the caller's array is changed
     * too. For example, "host:3478?x=1" becomes "host:3478". It then stores all settings and hands
     * off to initializeInternal, whose completion reaches initializeComplete.
     */
    public void initialize(String[] serverAddresses, String[] relayUsernames, String[] relayPasswords, String[] relayRealms, Stream[] streams, ConsumerChain<Link> callback) {
        // Kill query strings.
        if (serverAddresses != null)
        {
            for (int i = 0; i < ArrayHelper.length(serverAddresses); i++)
            {
                String serverAddress = serverAddresses[i];
                int queryIdx = Strings.indexOf(serverAddress, "?");
                if (queryIdx > -1)
                {
                    serverAddresses[i] = Strings.substring(serverAddress, 0, queryIdx);
                }
            }
        }

        setServerAddresses(serverAddresses);
        setRelayUsernames(relayUsernames);
        setRelayPasswords(relayPasswords);
        setRelayRealms(relayRealms);
        setStreams(streams);

        // Stored before initializeInternal, so the callback is found even if the subclass
        // completes synchronously.
        _initializeCallback = callback;

        final BaseLink self = this;
        initializeInternal(new ConsumerChain<Link>() {
            @Override
            public void invoke(Link value) {
                // Any exception from initializeComplete, including one from the user's callback,
                // is swallowed here and never reaches the subclass.
                try {
                    self.initializeComplete(value);
                } catch (Exception ex) {}
            }
        });
    }

    /**
     * _initialized is set before the callback runs, so the callback can call createOffer,
     * createAnswer or accept directly.
     */
    private void initializeComplete(Link link) {
        ConsumerChain<Link> callback = _initializeCallback;
        _initialized = true;
        if(callback != null) {
            callback.invoke(link);
        }
    }

    abstract void initializeInternal(ConsumerChain<Link> onInitialized);

    /**
     * Reads _createArgs before taking the lock. It resets both create flags so create may be tried
     * again, then raises failure followed by complete.
     */
    private void onCreateFailure(Exception ex) {
        // Capture these in case they change.
        CreateArgs args = _createArgs;
        synchronized(_stateLock) {
            __isCreating = false;
            __hasCreated = false;
        }
        if(args != null) {
            raiseCreateFailure(args, ex);
            raiseCreateComplete(args);
        }
    }

    /**
     * The early-candidate flush runs only if accept has already succeeded, so whichever of create
     * or accept finishes second replays _earlyCandidates. Running under _stateLock keeps
     * addRemoteCandidate from adding a candidate between the flag change and the flush. A
     * candidate that fails to add is logged and does not stop the rest.
     */
    private void onCreateSuccess(OfferAnswer offerAnswer) {
        // Capture these in case they change.
        CreateArgs args = _createArgs;
        synchronized(_stateLock) {
            __isCreating = false;
            __hasCreated = true;
            if(getHasAccepted()) {
                for(Candidate candidate : _earlyCandidates) {
                    try {
                        addRemoteCandidateInternal(candidate);
                    } catch (Exception ex) {
                        LogDispatcher.error("Could not add early remote candidate.", ex);
                    }
                }
            }
        }
        // The role and tie-breaker are stamped before raiseOfferAnswer, so handlers and the log
        // see them. The CreateArgs success/complete callbacks run after the OnOfferAnswer event.
        offerAnswer.setIsOffer(getControlling());
        offerAnswer.setTieBreaker(getTieBreaker());
        raiseOfferAnswer(offerAnswer);
        if(args != null) {
            raiseCreateSuccess(args, offerAnswer);
            raiseCreateComplete(args);
        }
    }

    /**
     * Kept so the asynchronous success and failure paths can find the caller's handlers.
     */
    private CreateArgs _createArgs = null;

    /**
     * Create a new default link.
     */
    protected BaseLink() {
    }

    /**
     * Configuration and initialization errors are thrown straight to the caller, with no
     * callbacks. A repeated call only logs a warning and returns, again with no callbacks.
     * Exceptions thrown synchronously by createInternal go to the failure and complete callbacks
     * instead.
     */
    private void create(CreateArgs args, boolean controlling) throws Exception {
        if(args == null) {
            throw new Exception("createArgs cannot be null.");
        }
        // For example, RtpPortMin 6000 with RtpPortMax 5000 fails here, before any state changes.
        if(super.getRtpPortMin() > super.getRtpPortMax()) {
            throw new Exception("RTPPortMin cannot be greater than RTPPortMax.");
        }
        if(super.getSctpPortMin() > super.getSctpPortMax()) {
            throw new Exception("SCTPPortMin cannot be greater than SCTPPortMax.");
        }
        if(!_initialized) {
            throw new Exception("Link must be initialized before an offer/answer can be created.");
        }
        try {
            synchronized(_stateLock) {
                // Checks both flags, so a call is refused while a create is in flight and after
                // one has succeeded, but allowed after a failure.
                if(getIsCreating() || getHasCreated()) {
                    LogDispatcher.warn("Create can only be invoked once.");
                    return;
                }
                // These fields are set under the lock before createInternal starts, so callbacks
                // that arrive on other threads see the role and args.
                __controlling = controlling;
                _createArgs = args;
                __isCreating = true;
                __hasCreated = false;
            }
            final BaseLink self = this;
            createInternal(args, controlling, new ConsumerChain<OfferAnswer>() {
                @Override
                public void invoke(OfferAnswer value) {
                    try {
                        self.onCreateSuccess(value);
                    } catch (Exception ex) {}
                }
            }, new ConsumerChain<Exception>() {
                @Override
                public void invoke(Exception value) {
                    try {
                        self.onCreateFailure(value);
                    } catch (Exception ex) {}
                }
            });
        } catch (Exception ex) {
            // Reports a synchronous createInternal failure through the same two callbacks, in the
            // same order, that onCreateFailure uses.
            raiseCreateFailure(args, ex);
            raiseCreateComplete(args);
        }
    }

    abstract void createInternal(CreateArgs args, boolean controlling, ConsumerChain<OfferAnswer> onSuccess, ConsumerChain<Exception> onFailure) throws Exception;

    /**
     * Create an offer.
     *
     * @param args {@link CreateArgs} to pass.
     * @throws Exception
     */
    public void createOffer(CreateArgs args) throws Exception {
        // Offers make this side controlling; createAnswer passes false.
        create(args, true);
    }

    /**
     * Create an answer.
     *
     * @param args {@link CreateArgs} to pass.
     * @throws Exception
     */
    public void createAnswer(CreateArgs args) throws Exception {
        create(args, false);
    }

    private AcceptArgs _acceptArgs = null;

    /**
     * Reads _acceptArgs before taking the lock. It resets both accept flags so accept may be
     * retried, then raises failure followed by complete.
     */
    private void onAcceptFailure(Exception ex) {
        // Capture these in case they change.
        AcceptArgs args = _acceptArgs;
        synchronized(_stateLock) {
            __isAccepting = false;
            __hasAccepted = false;
        }
        if(args != null) {
            raiseAcceptFailure(args, ex);
            raiseAcceptComplete(args);
        }
    }

    /**
     * If create has already succeeded, the early candidates are replayed here under _stateLock,
     * the counterpart of the flush in onCreateSuccess.
     */
    private void onAcceptSuccess() {
        // Capture these in case they change.
        AcceptArgs args = _acceptArgs;
        synchronized(_stateLock) {
            __isAccepting = false;
            __hasAccepted = true;
            if(getHasCreated()) {
                for(Candidate candidate : _earlyCandidates) {
                    try {
                        addRemoteCandidateInternal(candidate);
                    } catch (Exception ex) {
                        LogDispatcher.error("Could not add early remote candidate.", ex);
                    }
                }
            }
        }
        if(args != null) {
            raiseAcceptSuccess(args);
            raiseAcceptComplete(args);
        }
    }

    abstract void acceptInternal(AcceptArgs args, MulticastAction onSuccess, ConsumerChain<Exception> onFailure) throws Exception;

    /**
     * Accept the remote offer.
     * @param args {@link AcceptArgs} to pass.
     */
    public void accept(AcceptArgs args) throws Exception {
        // Runs the same validation sequence as create. These errors are thrown to the caller and
        // never reach the AcceptArgs callbacks.
        if(args == null) {
            throw new Exception("acceptArgs cannot be null.");
        }

        if(super.getRtpPortMin() > super.getRtpPortMax()) {
            throw new Exception("RTPPortMin cannot be greater than RTPPortMax.");
        }

        if(super.getSctpPortMin() > super.getSctpPortMax()) {
            throw new Exception("SCTPPortMin cannot be greater than SCTPPortMax.");
        }

        if(!_initialized) {
            throw new Exception("Link must be initialized before an offer/answer can be accepted.");
        }

        try {
            synchronized(_stateLock) {
                // A repeated accept while one is pending or done only warns and returns, with no
                // callbacks.
                if(getIsAccepting() || getHasAccepted()) {
                    LogDispatcher.warn("Accept can only be invoked once.");
                    return;
                }

                _acceptArgs = args;

                __isAccepting = true;
                __hasAccepted = false;

                // Marks the peer as reached as soon as accepting begins, whether or not
                // acceptInternal later succeeds.
                __reachedPeer = true;
            }

            // The remote offer/answer is stored and logged as remote before acceptInternal, so it
            // is available even if acceptInternal fails.
            __remoteOfferAnswer = args.getOfferAnswer();
            if(LogDispatcher.isEnabled()) {
                logOfferAnswer(args.getOfferAnswer(), false);
            }

            final BaseLink self = this;
            acceptInternal(args, new MulticastAction() {
                @Override
                public void invoke() {
                    try {
                        self.onAcceptSuccess();
                    } catch (Exception ex) {}
                }
            }, new ConsumerChain<Exception>() {
                @Override
                public void invoke(Exception value) {
                    try {
                        self.onAcceptFailure(value);
                    } catch (Exception ex) {}
                }
            });
        } catch (Exception ex) {
            raiseAcceptFailure(args, ex);
            raiseAcceptComplete(args);
        }
    }

    /**
     * Remote candidates received while either create or accept has not yet succeeded. _stateLock
     * guards this list together with all the lifecycle flags.
     */
    private ArrayList<Candidate> _earlyCandidates = new ArrayList<Candidate>();
    private Object _stateLock = new Object();

    /**
     * Add a remote candidate.
     *
     * @param candidate {@link Candidate}
     */
    public void addRemoteCandidate(Candidate candidate) throws Exception {
        // Null is rejected by throwing. Otherwise the candidate is always cached in the remote
        // list and logged. For example, with create done but accept pending, it goes to
        // _earlyCandidates. With both done, it goes straight to addRemoteCandidateInternal outside
        // the lock.
        if(candidate == null) {
            throw new Exception("candidate cannot be null.");
        }
        cacheRemoteCandidate(candidate);
        if(LogDispatcher.isEnabled()) {
            logCandidate(candidate, false);
        }
        boolean earlyCandidate;
        synchronized(_stateLock) {
            // This check and the flushes in onCreateSuccess/onAcceptSuccess share _stateLock, so a
            // candidate is either queued before a flush or sent directly after it, and is never
            // lost.
            earlyCandidate = !(getHasCreated() && getHasAccepted());
            if(earlyCandidate) {
                _earlyCandidates.add(candidate);
            }
        }
        if(!earlyCandidate) {
            addRemoteCandidateInternal(candidate);
        }
    }

    abstract void addRemoteCandidateInternal(Candidate candidate);

    private CloseArgs _closeArgs = null;

    /**
     * Marks the link closed even when ex is non-null, then hands ex to the caller's OnComplete.
     */
    private void onCloseComplete(Exception ex) {
        // Capture these in case they change.
        CloseArgs args = _closeArgs;
        synchronized(_stateLock) {
            __isClosing = false;
            __hasClosed = true;
        }
        if(args != null) {
            raiseCloseComplete(args, ex);
        }
    }

    abstract void closeInternal(CloseArgs args, ConsumerChain<Exception> onComplete);

    /**
     * Close the link.
     * @param args {@link CloseArgs} to pass.
     */
    public void close(CloseArgs args) throws Exception {
        // Only a null argument throws to the caller. A repeated close throws inside the try below,
        // so it is reported through args' OnComplete with that exception instead.
        if(args == null) {
            throw new Exception("closeArgs cannot be null.");
        }
        try {
            synchronized(_stateLock) {
                if(getIsClosing() || getHasClosed()) {
                    throw new Exception("Close can only be invoked once.");
                }
                _closeArgs = args;
                __isClosing = true;
            }
            final BaseLink self = this;
            // The completion goes through onCloseComplete, which sets __hasClosed. Exceptions from
            // the user's completion handler are swallowed in this wrapper.
            closeInternal(args, new ConsumerChain<Exception>() {
                @Override
                public void invoke(Exception ex) {
                    try {
                        self.onCloseComplete(ex);
                    } catch (Exception ex0) {}
                }
            });
        } catch (Exception ex) {
            raiseCloseComplete(args, ex);
        }
    }

    /**
     * Close the link.
     */
    public void close() throws Exception {
        // Convenience overload that closes with a default CloseArgs.
        close(new CloseArgs());
    }

    //
    // Raise Events
    //

    private void logCandidate(Candidate candidate, boolean isLocal) {
        // Any type other than Private or Relay is labelled public. A media index of 1 becomes "
        // 1", giving "for stream 1"; with no index, "for stream" is used.
        String typeStr = candidate.getType() == CandidateType.Private
            ? " (private)" : candidate.getType() == CandidateType.Relay
            ? " (relay)" : " (public)";
        String sdpMediaIndexStr = candidate.getSdpMediaIndex().hasValue()
            ? Strings.concat(" ", IntegerStrings.integerToString(candidate.getSdpMediaIndex().getValue())) : "";
        String candidateStr = candidate.getSdpCandidateAttribute();
        // Trailing newlines are stripped one at a time, so an attribute ending in "\r\n" loses
        // only the final "\n".
        while(candidateStr.endsWith("\n")) {
            candidateStr = Strings.substring(candidateStr, 0, Strings.length(candidateStr) - 1);
        }
        LogDispatcher.info("{0} SDP candidate{1} for stream{2}: {3}", new String[] { isLocal ? "Local" : "Remote", typeStr, sdpMediaIndexStr, candidateStr });
    }

    private void logOfferAnswer(OfferAnswer offerAnswer, boolean isLocal) {
        String sdpMessageStr = offerAnswer.getSdpMessage();
        while(sdpMessageStr.endsWith("\n")) {
            sdpMessageStr = Strings.substring(sdpMessageStr, 0, Strings.length(sdpMessageStr) - 1);
        }
        // The "\n" argument puts the SDP body on its own lines after "Local SDP offer:" or "Remote
        // SDP answer:".
        LogDispatcher.info("{0} SDP {1}:{2}{3}", new String[] { isLocal ? "Local" : "Remote", offerAnswer.getIsOffer() ? "offer" : "answer", "\n", sdpMessageStr });
    }

    /**
     * Guards only the three once-only flags below, separately from _stateLock, which the raise
     * methods take afterwards.
     */
    private Object _raisedLock = new Object();
    private boolean _raisedInit = false;
    private boolean _raisedUp = false;
    private boolean _raisedDown = false;
    private ConsumerChain<Link> _initializeCallback = null;

    /**
     * Each of these AcceptArgs/CreateArgs/CloseArgs helpers builds its event args only when that
     * handler is set, and copies the dynamic properties from the request args. Exceptions from the
     * handler are not caught here.
     */
    private void raiseAcceptComplete(AcceptArgs source) {
        if(source.getOnComplete() != null) {
            AcceptCompleteArgs args = new AcceptCompleteArgs();
            args.setLink((Link) this);
            args.setOfferAnswer(source.getOfferAnswer());
            args.setDynamicProperties(source.getDynamicProperties());
            source.getOnComplete().invoke(args);
        }
    }

    private void raiseAcceptFailure(AcceptArgs source, Exception ex) {
        if(source.getOnFailure() != null) {
            AcceptFailureArgs args = new AcceptFailureArgs();
            args.setLink((Link) this);
            args.setOfferAnswer(source.getOfferAnswer());
            args.setDynamicProperties(source.getDynamicProperties());
            args.setException(ex);
            source.getOnFailure().invoke(args);
        }
    }

    private void raiseAcceptSuccess(AcceptArgs source) {
        if(source.getOnSuccess() != null) {
            AcceptSuccessArgs args = new AcceptSuccessArgs();
            args.setLink((Link) this);
            args.setOfferAnswer(source.getOfferAnswer());
            args.setDynamicProperties(source.getDynamicProperties());
            source.getOnSuccess().invoke(args);
        }
    }

    /**
     * __reachedServer is updated before the suppression check, so a suppressed relay candidate
     * still counts as reaching the server. A candidate is cached and logged only when its type is
     * not suppressed and an onCandidate handler exists. So with SuppressRelayCandidates set, a
     * relay candidate sets __reachedServer but is neither cached nor raised.
     */
    void raiseCandidate(Candidate candidate) {
        Boolean isPrivate = candidate.getType() == CandidateType.Private;
        Boolean isPublic = candidate.getType() == CandidateType.Public;
        Boolean isRelay = candidate.getType() == CandidateType.Relay;
        __reachedServer |= (isPublic || isRelay);
        if((isPrivate && !super.getSuppressPrivateCandidates()) || (isPublic && !super.getSuppressPublicCandidates()) || (isRelay && !super.getSuppressRelayCandidates())) {
            LinkCandidateArgs args = new LinkCandidateArgs();
            args.setLink((Link) this);
            args.setConference(getConference());
            args.setCandidate(candidate);
            args.setDynamicProperties(super.getDynamicProperties());
            ConsumerChain<LinkCandidateArgs> onCandidate;
            onCandidate = _onCandidate;
            if(onCandidate != null) {
                cacheLocalCandidate(candidate);
                if(LogDispatcher.isEnabled()) {
                    logCandidate(candidate, true);
                }
                try {
                    onCandidate.invoke(args);
                } catch (Exception ex) {
                    if(!raiseUnhandledException(ex)) {
                        ExceptionLogger.log(ex, "Link -> OnCandidate");
                    }
                }
            }
        }
    }

    /**
     * Carries the reason from the CloseArgs and the exception that ended closing, which is null
     * when none was reported.
     */
    private void raiseCloseComplete(CloseArgs source, Exception ex) {
        if(source.getOnComplete() != null) {
            CloseCompleteArgs args = new CloseCompleteArgs();
            args.setLink((Link) this);
            args.setDynamicProperties(source.getDynamicProperties());
            args.setReason(source.getReason());
            args.setException(ex);
            source.getOnComplete().invoke(args);
        }
    }

    /**
     * Dispatched after both success and failure, so OnComplete is the caller's single
     * end-of-create notification.
     */
    private void raiseCreateComplete(CreateArgs source) {
        if(source.getOnComplete() != null) {
            CreateCompleteArgs args = new CreateCompleteArgs();
            args.setLink((Link) this);
            args.setDynamicProperties(source.getDynamicProperties());
            source.getOnComplete().invoke(args);
        }
    }

    private void raiseCreateFailure(CreateArgs source, Exception ex) {
        if(source.getOnFailure() != null) {
            CreateFailureArgs args = new CreateFailureArgs();
            args.setLink((Link) this);
            args.setDynamicProperties(source.getDynamicProperties());
            args.setException(ex);
            source.getOnFailure().invoke(args);
        }
    }

    private void raiseCreateSuccess(CreateArgs source, OfferAnswer offerAnswer) {
        if(source.getOnSuccess() != null) {
            CreateSuccessArgs args = new CreateSuccessArgs();
            args.setLink((Link) this);
            args.setDynamicProperties(source.getDynamicProperties());
            args.setOfferAnswer(offerAnswer);
            source.getOnSuccess().invoke(args);
        }
    }

    /**
     * Recovers the caller's original SendSCTPArgs, stored under this key by sendSCTP, and forwards
     * the success to it together with this link's conference.
     */
    private void onSendSCTPSuccess(SendSCTPSuccessArgs args) {
        SendSCTPArgs sendSctpArgs = SafeCast.castOrNull(args.getDynamicValue("fm.icelink.baselink.sendSCTPArgs"), SendSCTPArgs.class);
        sendSctpArgs.raiseSuccess(getConference(), (Link) this);
    }

    /**
     * Failure counterpart of onSendSCTPSuccess; it passes the exception from the internal args
     * through to the caller's args.
     */
    private void onSendSCTPFailure(SendSCTPFailureArgs args) {
        SendSCTPArgs sendSctpArgs = SafeCast.castOrNull(args.getDynamicValue("fm.icelink.baselink.sendSCTPArgs"), SendSCTPArgs.class);
        sendSctpArgs.raiseFailure(getConference(), (Link) this, args.getException());
    }

    /**
     * Recording _raisedDown before checking _raisedInit means a down that comes first also blocks
     * any later raiseInit. The method returns true only when the down event was actually
     * dispatched; it does not check _raisedUp.
     */
    boolean raiseDown(Exception ex, String reason, boolean timedOut, boolean isSwitchingRoles, boolean deadStreamDetected, boolean relayFailureDetected, boolean newOfferReceived) {
        synchronized(_raisedLock) {
            if(_raisedDown) {
                return false;
            }
            _raisedDown = true;
            if(!_raisedInit) {
                return false;
            }
        }
        synchronized(_stateLock) {
            __isOpening = false;
            __isOpened = false;
        }
        LinkDownArgs args = new LinkDownArgs();
        args.setLink((Link) this);
        args.setConference(getConference());
        args.setException(ex);
        args.setReason(reason);
        args.setTimedOut(timedOut);
        args.setIsSwitchingRoles(isSwitchingRoles);
        args.setDeadStreamDetected(deadStreamDetected);
        args.setRelayFailureDetected(relayFailureDetected);
        args.setNewOfferReceived(newOfferReceived);
        args.setDynamicProperties(super.getDynamicProperties());
        // Trigger corresponding stream events.
        int streamIndex0 = 0;
        int streamIndexA = 0;
        int streamIndexV = 0;
        int streamIndexT = 0;
        int streamIndexAP = 0;
        int streamIndexM = 0;
        for(Stream stream : super.getStreams()) {
            StreamType type = stream.getType();
            int typeIndex = 0;
            if(type == StreamType.Audio) {
                typeIndex = streamIndexA;
                streamIndexA++;
            } else if(type == StreamType.Video) {
                typeIndex = streamIndexV;
                streamIndexV++;
            } else if(type == StreamType.Text) {
                typeIndex = streamIndexT;
                streamIndexT++;
            } else if(type == StreamType.Application) {
                typeIndex = streamIndexAP;
                streamIndexAP++;
            } else if(type == StreamType.Message) {
                typeIndex = streamIndexM;
                streamIndexM++;
            }
            // Each stream is notified before the link-level onDown handlers run.
            stream.raiseDown(args, typeIndex, streamIndex0);
            streamIndex0++;
        }
        ConsumerChain<LinkDownArgs> onDown;
        onDown = _onDown;
        if(onDown != null) {
            try {
                onDown.invoke(args);
            } catch (Exception ex0) {
                if(!raiseUnhandledException(ex0)) {
                    ExceptionLogger.log(ex0, "Link -> OnDown");
                }
            }
        }
        return true;
    }

    /**
     * Mirror image of raiseDown's guard: init is marked raised even when down already happened,
     * and the method then returns false without dispatching.
     */
    boolean raiseInit(boolean initiator) {
        synchronized(_raisedLock) {
            if(_raisedInit) {
                return false;
            }
            _raisedInit = true;
            if(_raisedDown) {
                return false;
            }
        }
        synchronized(_stateLock) {
            __isOpening = true;
        }
        LinkInitArgs args = new LinkInitArgs();
        args.setLink((Link) this);
        args.setConference(getConference());
        args.setInitiator(initiator);
        args.setDynamicProperties(super.getDynamicProperties());
        // Trigger corresponding stream events.
        int streamIndex0 = 0;
        int streamIndexA = 0;
        int streamIndexV = 0;
        int streamIndexT = 0;
        int streamIndexAP = 0;
        int streamIndexM = 0;
        // Uses the same per-type and overall numbering as raiseDown, so a stream gets identical
        // indices in each event.
        for(Stream stream : super.getStreams()) {
            StreamType type = stream.getType();
            int typeIndex = 0;
            if(type == StreamType.Audio) {
                typeIndex = streamIndexA;
                streamIndexA++;
            } else if(type == StreamType.Video) {
                typeIndex = streamIndexV;
                streamIndexV++;
            } else if(type == StreamType.Text) {
                typeIndex = streamIndexT;
                streamIndexT++;
            } else if(type == StreamType.Application) {
                typeIndex = streamIndexAP;
                streamIndexAP++;
            } else if(type == StreamType.Message) {
                typeIndex = streamIndexM;
                streamIndexM++;
            }
            stream.raiseInit(args, typeIndex, streamIndex0);
            streamIndex0++;
        }
        ConsumerChain<LinkInitArgs> onInit;
        onInit = _onInit;
        if(onInit != null) {
            try {
                onInit.invoke(args);
            } catch (Exception ex) {
                if(!raiseUnhandledException(ex)) {
                    ExceptionLogger.log(ex, "Link -> OnInit");
                }
            }
        }
        return true;
    }

    /**
     * Gives handlers a chance to change the local address list and returns the args' list
     * afterwards. If a handler throws, whatever the args hold at that point is still returned.
     */
    String[] raiseLocalAddresses(String[] localAddresses) {
        LinkLocalAddressesArgs args = new LinkLocalAddressesArgs(localAddresses);
        args.setLink((Link) this);
        args.setConference(getConference());
        args.setDynamicProperties(super.getDynamicProperties());
        ConsumerChain<LinkLocalAddressesArgs> onLocalAddresses;
        onLocalAddresses = _onLocalAddresses;
        if(onLocalAddresses != null) {
            try {
                onLocalAddresses.invoke(args);
            } catch (Exception ex) {
                if(!raiseUnhandledException(ex)) {
                    ExceptionLogger.log(ex, "Link -> OnLocalAddresses");
                }
            }
        }
        return args.getLocalAddresses();
    }

    /**
     * Stores the offer/answer as the local one and scans its SDP for the "typ srflx" and "typ
     * relay" candidate tokens. Finding either marks the server as reached. Local logging runs only
     * after the handlers have returned.
     */
    void raiseOfferAnswer(OfferAnswer offerAnswer) {
        __localOfferAnswer = offerAnswer;
        // Check for server-reflexive or relay candidates.
        Boolean isPublic = Strings.indexOf(offerAnswer.getSdpMessage(), "typ srflx") > -1;
        Boolean isRelay = Strings.indexOf(offerAnswer.getSdpMessage(), "typ relay") > -1;
        __reachedServer |= (isPublic || isRelay);
        LinkOfferAnswerArgs args = new LinkOfferAnswerArgs();
        args.setLink((Link) this);
        args.setConference(getConference());
        args.setOfferAnswer(offerAnswer);
        args.setDynamicProperties(super.getDynamicProperties());
        ConsumerChain<LinkOfferAnswerArgs> onOfferAnswer;
        onOfferAnswer = _onOfferAnswer;
        if(onOfferAnswer != null) {
            try {
                onOfferAnswer.invoke(args);
            } catch (Exception ex) {
                if(!raiseUnhandledException(ex)) {
                    ExceptionLogger.log(ex, "Link -> OnOfferAnswer");
                }
            }
        }
        if(LogDispatcher.isEnabled()) {
            logOfferAnswer(offerAnswer, true);
        }
    }

    /**
     * nStream is the negotiated counterpart of stream, passed in by the caller together with
     * streamIndex.
     */
    void raiseReceiveRTCP(RTCPPacket[] packets, Stream stream, int streamIndex, Stream nStream) {
        LinkReceiveRTCPArgs args = new LinkReceiveRTCPArgs();
        args.setLink((Link) this);
        args.setConference(getConference());
        args.setPackets(packets);
        args.setStream(stream);
        args.setStreamIndex(streamIndex);
        args.setNegotiatedStream(nStream);
        args.setDynamicProperties(super.getDynamicProperties());
        ConsumerChain<LinkReceiveRTCPArgs> onReceiveRTCP;
        onReceiveRTCP = _onReceiveRTCP;
        if(onReceiveRTCP != null) {
            try {
                onReceiveRTCP.invoke(args);
            } catch (Exception ex) {
                if(!raiseUnhandledException(ex)) {
                    ExceptionLogger.log(ex, "Link -> OnReceiveRTCP");
                }
            }
        }
    }

    /**
     * Also carries the negotiated StreamFormat the packet was received with.
     */
    void raiseReceiveRTP(RTPPacket packet, Stream stream, int streamIndex, Stream nStream, StreamFormat nFormat) {
        LinkReceiveRTPArgs args = new LinkReceiveRTPArgs();
        args.setLink((Link) this);
        args.setConference(getConference());
        args.setPacket(packet);
        args.setStream(stream);
        args.setStreamIndex(streamIndex);
        args.setNegotiatedStream(nStream);
        args.setStreamFormat(nFormat);
        args.setDynamicProperties(super.getDynamicProperties());
        ConsumerChain<LinkReceiveRTPArgs> onReceiveRTP;
        onReceiveRTP = _onReceiveRTP;
        if(onReceiveRTP != null) {
            try {
                onReceiveRTP.invoke(args);
            } catch (Exception ex) {
                if(!raiseUnhandledException(ex)) {
                    ExceptionLogger.log(ex, "Link -> OnReceiveRTP");
                }
            }
        }
    }

    /**
     * Adds the SCTP channel index to the usual stream and negotiated-stream fields.
     */
    void raiseReceiveSCTP(SCTPMessage message, int channelIndex, Stream stream, int streamIndex, Stream nStream) {
        LinkReceiveSCTPArgs args = new LinkReceiveSCTPArgs();
        args.setLink((Link) this);
        args.setConference(getConference());
        args.setMessage(message);
        args.setChannelIndex(channelIndex);
        args.setStream(stream);
        args.setStreamIndex(streamIndex);
        args.setNegotiatedStream(nStream);
        args.setDynamicProperties(super.getDynamicProperties());
        ConsumerChain<LinkReceiveSCTPArgs> onReceiveSCTP;
        onReceiveSCTP = _onReceiveSCTP;
        if(onReceiveSCTP != null) {
            try {
                onReceiveSCTP.invoke(args);
            } catch (Exception ex) {
                if(!raiseUnhandledException(ex)) {
                    ExceptionLogger.log(ex, "Link -> OnReceiveSCTP");
                }
            }
        }
    }

    /**
     * Returns false when no handler is registered, which lets callers fall back to
     * ExceptionLogger. If the handler itself throws, that exception is logged and the Handled flag
     * is still read as it stood.
     */
    boolean raiseUnhandledException(Exception ex) {
        ConsumerChain<UnhandledExceptionArgs> onUnhandledException;
        onUnhandledException = _onUnhandledException;
        if(onUnhandledException != null) {
            UnhandledExceptionArgs args = new UnhandledExceptionArgs();
            args.setException(ex);
            try {
                onUnhandledException.invoke(args);
            } catch (Exception ex0) {
                ExceptionLogger.log(ex0, "Link -> OnUnhandledException");
            }
            // The handler signals that it dealt with the exception by setting Handled in the args.
            return args.getHandled();
        }
        return false;
    }

    /**
     * Guarded only against repeats: unlike raiseInit and raiseDown, it does not consult the other
     * once-only flags.
     */
    boolean raiseUp() {
        synchronized(_raisedLock) {
            if(_raisedUp) {
                return false;
            }
            _raisedUp = true;
        }
        synchronized(_stateLock) {
            __isOpening = false;
            __isOpened = true;
            __hasOpened = true;
        }
        LinkUpArgs args = new LinkUpArgs();
        args.setLink((Link) this);
        args.setConference(getConference());
        args.setNegotiatedStreams(getNegotiatedStreams());
        args.setDynamicProperties(super.getDynamicProperties());
        // Set before the stream and link handlers run, so getWasUp is already true inside them.
        __wasUp = true;
        // Trigger corresponding stream events.
        int streamIndex0 = 0;
        int streamIndexA = 0;
        int streamIndexV = 0;
        int streamIndexT = 0;
        int streamIndexAP = 0;
        int streamIndexM = 0;
        // Uses the same per-type and overall stream numbering as raiseInit and raiseDown.
        for(Stream stream : super.getStreams()) {
            StreamType type = stream.getType();
            int typeIndex = 0;
            if(type == StreamType.Audio) {
                typeIndex = streamIndexA;
                streamIndexA++;
            } else if(type == StreamType.Video) {
                typeIndex = streamIndexV;
                streamIndexV++;
            } else if(type == StreamType.Text) {
                typeIndex = streamIndexT;
                streamIndexT++;
            } else if(type == StreamType.Application) {
                typeIndex = streamIndexAP;
                streamIndexAP++;
            } else if(type == StreamType.Message) {
                typeIndex = streamIndexM;
                streamIndexM++;
            }
            stream.raiseUp(args, typeIndex, streamIndex0);
            streamIndex0++;
        }
        ConsumerChain<LinkUpArgs> onUp;
        onUp = _onUp;
        if(onUp != null) {
            try {
                onUp.invoke(args);
            } catch (Exception ex) {
                if(!raiseUnhandledException(ex)) {
                    ExceptionLogger.log(ex, "Link -> OnUp");
                }
            }
        }
        return true;
    }

    /**
     * Send an RTCP packet.
     *
     * @param stream0 {@link Stream} associated with the
     * <link>.
     * @param packets {@link RTCPPacket} to send.
     * @return The internal send result, or -1 if the packets were not sent.
     */
    public int sendRTCP(Stream stream0, RTCPPacket[] packets) throws Exception {
        // When the link is not open, this returns -1 before null packets are checked, so a closed
        // link never throws for them. A null stream also gives -1.
        if(!getIsOpened() || getIsClosing() || getHasClosed()) {
            return -1;
        }
        if(packets == null) {
            throw new Exception("Packets cannot be null.");
        }
        if(stream0 == null) {
            return -1;
        }
        int streamIndex = 0;
        // streamIndex is the position of the first stream equal to stream0. If none matches, it
        // ends equal to the stream count and is passed on unchanged.
        for(Stream stream : super.getStreams()) {
            if(stream == null ? stream == stream0 : stream.equals((Object)stream0)) {
                break;
            }
            streamIndex++;
        }
        return sendRTCPInternal(packets, streamIndex);
    }

    abstract int sendRTCPInternal(RTCPPacket[] packets, int streamIndex) throws Exception;

    /**
     * Send an RTCP packet.
     *
     * @param stream0 {@link Stream} associated with the
     * <link>.
     * @param packet {@link RTCPPacket} to send.
     * @return The internal send result, or -1 if the packet was not sent.
     */
    public int sendRTCP(Stream stream0, RTCPPacket packet) throws Exception {
        // Wraps the single packet in a one-element array and uses the batch overload's checks.
        return sendRTCP(stream0, new RTCPPacket[] { packet });
    }

    /**
     * Send an RTP packet.
     *
     * @param stream0 {@link Stream} associated with the
     * <link>.
     * @param format0 {@link StreamFormat} associated with the
     * <link>.
     * @param packet {@link RTPPacket} to send.
     * @return The internal send result, or -1 if the packet was not sent.
     */
    public int sendRTP(Stream stream0, StreamFormat format0, RTPPacket packet) throws Exception {
        // The packet goes through four steps: the open check, finding the stream's position,
        // finding the negotiated stream and matching format at that position, and validating the
        // payload type. Any missing piece returns -1; a bad payload type throws.
        if(!getIsOpened() || getIsClosing() || getHasClosed()) {
            return -1;
        }
        if(packet == null) {
            throw new Exception("Packet cannot be null.");
        }
        if(stream0 == null) {
            return -1;
        }
        int streamIndex = 0;
        for(Stream stream : super.getStreams()) {
            if(stream == null ? stream == stream0 : stream.equals((Object)stream0)) {
                break;
            }
            streamIndex++;
        }
        Stream[] nStreams = getNegotiatedStreams();
        // A missing negotiated array, or a position beyond its end (including the no-match case),
        // returns -1 instead of indexing out of range.
        if(nStreams == null || streamIndex >= ArrayHelper.length(nStreams)) {
            return -1;
        }
        Stream nStream = nStreams[streamIndex];
        if(nStream == null || format0 == null) {
            return -1;
        }
        // The caller's format is mapped to its negotiated equivalent, and the negotiated payload
        // type is what gets sent.
        StreamFormat nFormat = format0.getMatchingNegotiatedFormat(nStream.getFormats());
        if(nFormat == null) {
            return -1;
        }
        int payloadType = nFormat.getPayloadType();
        // RTP payload types occupy 7 bits, so only 0 to 127 can be carried.
        if(payloadType > 127) {
            throw new Exception("Payload types greater than 127 are not allowed.");
        }
        if(payloadType < 0) {
            throw new Exception("Payload types less than 0 are not allowed.");
        }
        // With the RTP marker bit set, payload types 72 to 76 put 200 to 204 in the second header
        // byte, the same values RTCP packet types use. For example, 96 passes and 74 throws.
        if(payloadType >= 72 && payloadType <= 76) {
            throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
        }
        return sendRTPInternal(packet, payloadType, streamIndex);
    }

    abstract int sendRTPInternal(RTPPacket packet, int payloadType, int streamIndex) throws Exception;

    /**
     * Send an SCTP message.
     *
     * @param args {@link SendSCTPArgs}
     */
    public void sendSCTP(SendSCTPArgs args) {
        // Every failure is reported through args.raiseFailure instead of being thrown. An internal
        // SendSCTPArgs built from the caller's channel index and message carries this class's own
        // callbacks, which forward the outcome back to the caller's args.
        try {
            if(!getIsOpened() || getIsClosing() || getHasClosed()) {
                throw new Exception("Link is not open.");
            }
            if(args.getMessage() == null) {
                throw new Exception("Message cannot be null.");
            }
            if(args.getStream() == null) {
                throw new Exception("Stream cannot be null.");
            }
            int streamIndex = 0;
            for(Stream stream : super.getStreams()) {
                if(stream == null ? stream == args.getStream() : stream.equals((Object)args.getStream())) {
                    break;
                }
                streamIndex++;
            }
            // Only payload types from 0 through 4294967295 inclusive are accepted.
            if(args.getMessage().getPayloadType() > 4294967295L) {
                throw new Exception(Strings.format("Payload types greater than {0} are not allowed.", LongFormatter.format(4294967295L)));
            }
            if(args.getMessage().getPayloadType() < 0L) {
                throw new Exception("Payload types less than 0 are not allowed.");
            }
            final SendSCTPArgs sendSctpArgs = new SendSCTPArgs(null, args.getChannelIndex(), args.getMessage());
            final BaseLink self = this;
            sendSctpArgs.setOnSuccess(new ConsumerChain<SendSCTPSuccessArgs>() {
                @Override
                public void invoke(SendSCTPSuccessArgs value) {
                    try {
                        self.onSendSCTPSuccess(value);
                    } catch (Exception ex) {}
                }
            });
            sendSctpArgs.setOnFailure(new ConsumerChain<SendSCTPFailureArgs>() {
                @Override
                public void invoke(SendSCTPFailureArgs value) {
                    try {
                        self.onSendSCTPFailure(value);
                    } catch (Exception ex) {}
                }
            });
            // This key must match the one read in onSendSCTPSuccess and onSendSCTPFailure, or
            // those callbacks cannot find the caller's args.
            sendSctpArgs.setDynamicValue("fm.icelink.baselink.sendSCTPArgs", args);
            sendSCTPInternal(sendSctpArgs, streamIndex);
        } catch (Exception ex) {
            args.raiseFailure(getConference(), (Link) this, ex);
        }
    }

    abstract void sendSCTPInternal(SendSCTPArgs args, int streamIndex) throws Exception;
}
