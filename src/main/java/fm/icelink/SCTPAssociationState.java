package fm.icelink;

import app.chat.MulticastAction;

/**
 * The state of one SCTP association (RFC 4960 section 12): verification tags, TSNs, streams,
 * SACK and retransmission timing, and the key that signs state cookies.
 */
class SCTPAssociationState
{
    // Retransmissions of INIT or COOKIE ECHO, one every 200 ms, before giving up.
    private static final int INIT_RETRANSMITS = 6000;

    private int _state = SCTPStates.CLOSED;
    private long _myVerificationTag;
    private long _peerVerificationTag;
    private long _peerRWND;
    private long _arwnd;
    private long _nextTSNToSend;
    private long _greatestCumulativeTSNReceived;
    private long _greatestReceivedTSN;
    private int _desirableOutboundChannels;
    private SCTPChannels _outboundChannels;
    private SCTPChannels _inboundChannels;
    private int _initRetransmitsRemaining = INIT_RETRANSMITS;
    private long _earliestAllowedRetransmissionTime = -1;
    private long _earliestAllowedSACKSendTime;
    private int _sackCounter;
    private SCTPSackChunk _freshestReceivedSACK;
    private SCTPSackChunk _sackOnReceivedDATA;
    private boolean _processIncomingSACK;
    private byte[] _secretKeyForSCTPCookie;
    private MulticastAction _onAssociationInitiationSuccess;
    private MulticastAction _onAssociationInitiationFailure;

    /**
     * A closed association that asks for desirableOutboundChannels streams, takes up to
     * maxInboundChannels, and advertises a receiver window of arwnd.
     */
    public SCTPAssociationState(int desirableOutboundChannels, int maxInboundChannels, long arwnd)
    {
        _desirableOutboundChannels = desirableOutboundChannels;
        _outboundChannels = new SCTPChannels(desirableOutboundChannels);
        _inboundChannels = new SCTPChannels(maxInboundChannels);
        _arwnd = arwnd;
        _secretKeyForSCTPCookie = Crypto.secureRandom(32);
    }

    /**
     * The state a cookie is signed over, as the INIT ACK is built.
     */
    public SCTPAssociationState(long myVerificationTag, long peerVerificationTag, long peerRWND, long greatestCumulativeTSNReceived, int numberOfOutboundChannels, byte[] secretKeyForSCTPCookie)
    {
        _myVerificationTag = myVerificationTag;
        _peerVerificationTag = peerVerificationTag;
        _peerRWND = peerRWND;
        _greatestCumulativeTSNReceived = greatestCumulativeTSNReceived;
        _greatestReceivedTSN = greatestCumulativeTSNReceived;
        // The INIT ACK announces the verification tag as the initial TSN.
        _nextTSNToSend = myVerificationTag;
        _desirableOutboundChannels = numberOfOutboundChannels;
        _outboundChannels = new SCTPChannels(numberOfOutboundChannels);
        _secretKeyForSCTPCookie = secretKeyForSCTPCookie;
    }

    /**
     * The state a valid COOKIE ECHO carries.
     */
    public SCTPAssociationState(SCTPStateCookie cookie)
    {
        this(cookie.getMyVerificationTag(), cookie.getPeerVerificationTag(), cookie.getPeerRWND(), cookie.getGreatestCumulativeTSNReceived(), cookie.getNumberOfOutboundChannels(), null);
    }

    public SCTPStateCookie getNewCookie()
    {
        return new SCTPStateCookie(SCTPAuxilary.getCurrentTimestampInMilliSeconds(), _myVerificationTag, _peerVerificationTag, _peerRWND, _greatestCumulativeTSNReceived, _outboundChannels.getCount(), _secretKeyForSCTPCookie);
    }

    /**
     * Takes the tags, TSNs and outbound streams of the association a cookie set up.
     */
    public void importSCTPAssociationStateArgsParameters(SCTPAssociationState other)
    {
        _myVerificationTag = other._myVerificationTag;
        _peerVerificationTag = other._peerVerificationTag;
        _peerRWND = other._peerRWND;
        _greatestCumulativeTSNReceived = other._greatestCumulativeTSNReceived;
        _greatestReceivedTSN = other._greatestReceivedTSN;
        _nextTSNToSend = other._nextTSNToSend;
        _outboundChannels = new SCTPChannels(other._outboundChannels.getCount());
    }

    /**
     * Back to a closed association with fresh streams, keeping the cookie key and callbacks.
     */
    public void resetAssociationState()
    {
        _state = SCTPStates.CLOSED;
        _myVerificationTag = 0;
        _peerVerificationTag = 0;
        _peerRWND = 0;
        _nextTSNToSend = 0;
        _greatestCumulativeTSNReceived = 0;
        _greatestReceivedTSN = 0;
        _outboundChannels = new SCTPChannels(_desirableOutboundChannels);
        _inboundChannels = new SCTPChannels(_inboundChannels.getCount());
        _initRetransmitsRemaining = INIT_RETRANSMITS;
        _earliestAllowedRetransmissionTime = -1;
        _earliestAllowedSACKSendTime = 0;
        _sackCounter = 0;
        _freshestReceivedSACK = null;
        _sackOnReceivedDATA = null;
        _processIncomingSACK = false;
    }

    public int getState() { return _state; }

    public void setState(int value) { _state = value; }

    public long getMyVerificationTag() { return _myVerificationTag; }

    public void setMyVerificationTag(long value) { _myVerificationTag = value; }

    public long getPeerVerificationTag() { return _peerVerificationTag; }

    public void setPeerVerificationTag(long value) { _peerVerificationTag = value; }

    public void setPeerRWND(long value) { _peerRWND = value; }

    public long getARWND() { return _arwnd; }

    public long getNextTSNToSend() { return _nextTSNToSend; }

    public void setNextTSNToSend(long value) { _nextTSNToSend = value; }

    public long getGreatestCumulativeTSNReceived() { return _greatestCumulativeTSNReceived; }

    public void setGreatestCumulativeTSNReceived(long value) { _greatestCumulativeTSNReceived = value; }

    public long getGreatestReceivedTSN() { return _greatestReceivedTSN; }

    public void setGreatestReceivedTSN(long value) { _greatestReceivedTSN = value; }

    public SCTPChannels getOutboundChannels() { return _outboundChannels; }

    public void setOutboundChannels(SCTPChannels value) { _outboundChannels = value; }

    public SCTPChannels getInboundChannels() { return _inboundChannels; }

    public int getInitRetransmitsRemaining() { return _initRetransmitsRemaining; }

    public void setInitRetransmitsRemaining(int value) { _initRetransmitsRemaining = value; }

    public long getEarliestAllowedRetransmissionTime() { return _earliestAllowedRetransmissionTime; }

    public void setEarliestAllowedRetransmissionTime(long value) { _earliestAllowedRetransmissionTime = value; }

    public long getEarliestAllowedSACKSendTime() { return _earliestAllowedSACKSendTime; }

    public void setEarliestAllowedSACKSendTime(long value) { _earliestAllowedSACKSendTime = value; }

    public int getSACKCounter() { return _sackCounter; }

    public void setSACKCounter(int value) { _sackCounter = value; }

    public SCTPSackChunk getFreshestReceivedSACK() { return _freshestReceivedSACK; }

    public void setFreshestReceivedSACK(SCTPSackChunk value) { _freshestReceivedSACK = value; }

    public SCTPSackChunk getSACKOnReceivedDATA() { return _sackOnReceivedDATA; }

    public void setSACKOnReceivedDATA(SCTPSackChunk value) { _sackOnReceivedDATA = value; }

    /**
     * Whether a SACK arrived that the sending loop has not yet applied.
     */
    public boolean getProcessIncomingSACK() { return _processIncomingSACK; }

    public void setProcessIncomingSACK(boolean value) { _processIncomingSACK = value; }

    public byte[] getSecretKeyForSCTPCookie() { return _secretKeyForSCTPCookie; }

    // The optional features (RFC 3758, 4895, 5061) are not implemented, so none is offered.
    public boolean getPartialReliabilitySupport() { return false; }

    public boolean getAuthenticatedChunksSupport() { return false; }

    public boolean getSCTPDynamicAddressReconfigurationSupport() { return false; }

    public MulticastAction getOnAssociationInitiationSuccess() { return _onAssociationInitiationSuccess; }

    public void setOnAssociationInitiationSuccess(MulticastAction value) { _onAssociationInitiationSuccess = value; }

    public MulticastAction getOnAssociationInitiationFailure() { return _onAssociationInitiationFailure; }

    public void setOnAssociationInitiationFailure(MulticastAction value) { _onAssociationInitiationFailure = value; }
}
