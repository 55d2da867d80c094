package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents arguments for a successful creation of an ICE agent.
 */
class ICECreateSuccessArgs extends DynamicObject {

    /**
     * The setters are package-private, so only code in fm.icelink fills these values. Fields stay
     * null until set.
     */
    private ICEMediaStream[] _mediaStreams;
    private OfferAnswer _offerAnswer;
    private String _turnPassword;
    private String _turnRealm;
    private String _turnUsername;

    /**
     * Media streams.
     * @return Media streams.
     */
    public ICEMediaStream[] getMediaStreams() {
        // The array is returned as stored, not copied, so a change made through it is shared with
        // every holder.
        return _mediaStreams;
    }

    /**
     * Offer answer.
     * @return Offer answer.
     */
    public OfferAnswer getOfferAnswer() {
        return _offerAnswer;
    }

    /**
     * TURN password, if used.
     * @return TURN password, if used.
     */
    public String getTurnPassword() {
        return _turnPassword;
    }

    /**
     * TURN realm, if used.
     * @return TURN realm, if used.
     */
    public String getTurnRealm() {
        return _turnRealm;
    }

    /**
     * TURN username, if used.
     * @return TURN username, if used.
     */
    public String getTurnUsername() {
        return _turnUsername;
    }

    /**
     * Instantiates a new ICECreateSuccessArgs object.
     */
    public ICECreateSuccessArgs() {
    }

    /**
     * Media streams.
     * @param value Media streams.
     */
    void setMediaStreams(ICEMediaStream[] value) {
        // Stores the caller's array reference without copying it.
        _mediaStreams = value;
    }

    /**
     * Offer answer.
     * @param value Offer answer.
     */
    void setOfferAnswer(OfferAnswer value) {
        // Stored as given, with no check for null.
        _offerAnswer = value;
    }

    /**
     * TURN password.
     * @param value TURN password.
     */
    void setTurnPassword(String value) {
        _turnPassword = value;
    }

    /**
     * TURN realm.
     * @param value TURN realm.
     */
    void setTurnRealm(String value) {
        _turnRealm = value;
    }

    /**
     * TURN username.
     * @param value TURN username.
     */
    void setTurnUsername(String value) {
        _turnUsername = value;
    }

}
