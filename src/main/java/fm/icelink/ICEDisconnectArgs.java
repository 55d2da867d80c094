package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
 * Represents arguments for disconnecting the ICE agent.
 */
class ICEDisconnectArgs extends DynamicObject {

	/**
	 * The handler starts null. The reason comes from the constructor and may be null, since it is
	 * not checked.
	 */
	private ConsumerChain<ICEDisconnectCompleteArgs> _onComplete;
	private String _reason;

	/**
	 * Handler to raise upon disconnecting.
	 * @return Handler to raise upon disconnecting.
	 */
	public ConsumerChain<ICEDisconnectCompleteArgs> getOnComplete() {
		return _onComplete;
	}

	/**
	 * Reason for disconnecting.
	 * @return Reason for disconnecting.
	 */
	public String getReason() {
		return _reason;
	}

	/**
	 * Instantiates a new ICEDisconnectArgs object.
	 */
	public ICEDisconnectArgs(String reason) {
        // Goes through the public setter, so a later setReason call can replace this value.
        setReason(reason);
	}

	/**
	 * Handler to raise upon disconnecting.
	 * @param value Handler to raise upon disconnecting.
	 */
	public void setOnComplete(ConsumerChain<ICEDisconnectCompleteArgs> value) {
		_onComplete = value;
	}

	/**
	 * Reason for disconnecting.
	 * @param value Reason for disconnecting.
	 */
	public void setReason(String value) {
		_reason = value;
	}

}
