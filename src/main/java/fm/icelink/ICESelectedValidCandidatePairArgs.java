package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents arguments for a selected valid candidate pair.
 */
class ICESelectedValidCandidatePairArgs extends DynamicObject {

    /**
     * Both fields stay null until set. The setters are package-private, so only code in fm.icelink
     * can fill them.
     */
    private ICECandidatePair _candidatePair;
    private ICEMediaStream _mediaStream;

    /**
     * Candidate pair selected.
     * @return Candidate pair selected.
     */
    public ICECandidatePair getCandidatePair() {
        return _candidatePair;
    }

    /**
     * Media stream for which the candidate was selected.
     * @return Media stream for which the candidate was selected.
     */
    public ICEMediaStream getMediaStream() {
        return _mediaStream;
    }

    /**
     * Instantiates a new ICESelectedValidCandidatePairArgs object.
     */
    public ICESelectedValidCandidatePairArgs() {
    }

    /**
     * Candidate pair selected.
     * @param value Candidate pair selected.
     */
    void setCandidatePair(ICECandidatePair value) {
        // Stores the pair reference as given, without copying it.
        _candidatePair = value;
    }

    /**
     * Media stream for which the candidate was selected.
     * @param value Media stream for which the candidate was selected.
     */
    void setMediaStream(ICEMediaStream value) {
        _mediaStream = value;
    }

}
