package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents arguments for a failed creation of a relayed connection
 * permission.
 */
class ICECreatePermissionFailureArgs extends DynamicObject {

	/**
	 * The setters are package-private, so only code in fm.icelink fills these values. Both fields
	 * stay null until set.
	 */
	private Exception _exception;
    private TransportAddress _remoteAddress;

    /**
     * Exception thrown trying to permit the remote address.
     * @return Exception thrown trying to permit the remote address.
     */
    public Exception getException() {
        // ICECheckThread reads this exception's message when logging, so a failure raised without
        // an exception would fail there.
        return _exception;
    }

    /**
     * Remote address to permit.
     * @return Remote address to permit.
     */
    public TransportAddress getRemoteAddress() {
        return _remoteAddress;
    }

    /**
     * Instantiates a new ICECreatePermissionFailureArgs object.
     */
    public ICECreatePermissionFailureArgs() {
    }

    /**
     * Exception thrown trying to permit the remote address.
     * @param value Exception thrown trying to permit the remote address.
     */
    void setException(Exception value) {
        _exception = value;
    }

    /**
     * Remote address to permit.
     * @param value Remote address to permit.
     */
    void setRemoteAddress(TransportAddress value) {
        _remoteAddress = value;
    }

}
