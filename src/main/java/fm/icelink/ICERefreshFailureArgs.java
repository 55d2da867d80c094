package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents arguments for a failed refresh of an ICE session.
 */
class ICERefreshFailureArgs extends DynamicObject {

	/**
	 * Null until set. The setter is package-private, so only code in fm.icelink can set it.
	 */
	private Exception _exception;

    /**
     * Exception thrown during refresh operation.
     * @return Exception thrown during refresh operation.
     */
    public Exception getException() {
        return _exception;
    }

    /**
     * Instantiates a new ICERefreshFailureArgs object.
     */
    public ICERefreshFailureArgs() {
    }

    /**
     * Exception thrown during refresh operation.
     * @param value Exception thrown during refresh operation.
     */
    void setException(Exception value) {
        _exception = value;
    }

}
