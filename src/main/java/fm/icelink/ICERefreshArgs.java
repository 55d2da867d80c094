package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
 * Represents arguments for refreshing an ICE session.
 */
class ICERefreshArgs extends DynamicObject {

	/**
	 * All three handlers start null, and nothing here requires any of them to be set.
	 */
	private ConsumerChain<ICERefreshCompleteArgs> _onComplete;
    private ConsumerChain<ICERefreshFailureArgs> _onFailure;
    private ConsumerChain<ICERefreshSuccessArgs> _onSuccess;

    /**
     * Handler to raise upon completion, whether successful or not.
     * @return Handler to raise upon completion, whether successful or not.
     */
    public ConsumerChain<ICERefreshCompleteArgs> getOnComplete() {
        return _onComplete;
    }

    /**
     * Handler to raise upon failure.
     * @return Handler to raise upon failure.
     */
    public ConsumerChain<ICERefreshFailureArgs> getOnFailure() {
        return _onFailure;
    }

    /**
     * Handler to raise upon success.
     * @return Handler to raise upon success.
     */
    public ConsumerChain<ICERefreshSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }

    /**
     * Instantiates a new ICERefreshArgs object.
     */
    public ICERefreshArgs() {
    }

    /**
     * Handler to raise upon completion, whether successful or not.
     * @param value Handler to raise upon completion, whether successful or not.
     */
    public void setOnComplete(ConsumerChain<ICERefreshCompleteArgs> value) {
    	// Replaces any previous handler rather than adding to it.
    	_onComplete = value;
    }

    /**
     * Handler to raise upon failure.
     * @param value Handler to raise upon failure.
     */
    public void setOnFailure(ConsumerChain<ICERefreshFailureArgs> value) {
        _onFailure = value;
    }

    /**
     * Handler to raise upon success.
     * @param value Handler to raise upon success.
     */
    public void setOnSuccess(ConsumerChain<ICERefreshSuccessArgs> value) {
        _onSuccess = value;
    }

}
