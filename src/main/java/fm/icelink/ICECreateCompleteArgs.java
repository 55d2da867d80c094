package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents arguments for completing the creation of an ICE agent.
 */
class ICECreateCompleteArgs extends DynamicObject {

    /**
     * The setters are package-private, so only code in fm.icelink fills these values. Fields stay
     * null until set.
     */
    private ICEMediaStream[] _mediaStreams;
    private String _turnPassword;
    private String _turnRealm;
    private String _turnUsername;

    /**
     * Media streams, whether created successfully or not.
     * @return Media streams, whether created successfully or not.
     */
    public ICEMediaStream[] getMediaStreams() {
        // The array is returned as stored, not copied, so a change made through it is shared with
        // every holder.
        return _mediaStreams;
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
     * Instantiates a new ICECreateCompleteArgs object.
     */
    public ICECreateCompleteArgs() {
    }

    /**
     * Media streams, whether created successfully or not.
     * @param value Media streams, whether created successfully or not.
     */
    void setMediaStreams(ICEMediaStream[] value) {
        // Stores the caller's array reference without copying it.
        _mediaStreams = value;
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
