package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents arguments for a failed creation of an ICE agent.
 */
class ICECreateFailureArgs extends DynamicObject {

    /**
     * The setters are package-private, so only code in fm.icelink fills these values. Fields stay
     * null until set.
     */
    private Exception _exception;
    private ICEMediaStream[] _mediaStreams;
    private String _turnPassword;
    private String _turnRealm;
    private String _turnUsername;

    /**
     * Exception thrown during creation.
     * @return Exception thrown during creation.
     */
    public Exception getException() {
        return _exception;
    }

    /**
     * Attempted media streams.
     * @return Attempted media streams.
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
     * Instantiates a new ICECreateFailureArgs object.
     */
    public ICECreateFailureArgs() {
    }

    /**
     * Exception thrown during creation.
     * @param value Exception thrown during creation.
     */
    void setException(Exception value) {
        // Stored as given. A null exception is accepted.
        _exception = value;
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
