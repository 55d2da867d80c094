package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents arguments for completing the disconnect of an ICE agent.
 */
class ICEDisconnectCompleteArgs extends DynamicObject {

	/**
	 * The setters are package-private, so only code in fm.icelink fills these values. Both fields
	 * stay null until set.
	 */
	private Exception _exception;
    private String _reason;

    /**
     * Exception thrown trying to disconnect the agent.
     * @return Exception thrown trying to disconnect the agent.
     */
    public Exception getException() {
        return _exception;
    }

    /**
     * Reason for disconnecting, if any.
     * @return Reason for disconnecting, if any.
     */
    public String getReason() {
        // May be null when no reason was given.
        return _reason;
    }

    /**
     * Instantiates a new ICEDisconnectCompleteArgs object.
     */
    public ICEDisconnectCompleteArgs() {
    }

    /**
     * Exception thrown trying to disconnect the agent.
     * @param value Exception thrown trying to disconnect the agent.
     */
    void setException(Exception value) {
        _exception = value;
    }

    /**
     * Reason for disconnecting.
     * @param value Reason for disconnecting.
     */
    void setReason(String value) {
        _reason = value;
    }

}
