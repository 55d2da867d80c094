package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
 * Represents arguments for creating an ICE agent.
 */
class ICECreateArgs extends DynamicObject {

	/**
	 * All three handlers start null, and nothing here requires any of them to be set. The complete
	 * handler is described as raised whether or not creation succeeds.
	 */
	private ConsumerChain<ICECreateCompleteArgs> _onComplete;
    private ConsumerChain<ICECreateFailureArgs> _onFailure;
    private ConsumerChain<ICECreateSuccessArgs> _onSuccess;

    /**
     * Handler to raise upon completion, whether successful or not.
     * @return Handler to raise upon completion, whether successful or not.
     */
    public ConsumerChain<ICECreateCompleteArgs> getOnComplete() {
        return _onComplete;
    }

    /**
     * Handler to raise upon failure.
     * @return Handler to raise upon failure.
     */
    public ConsumerChain<ICECreateFailureArgs> getOnFailure() {
        return _onFailure;
    }

    /**
     * Handler to raise upon success.
     * @return Handler to raise upon success.
     */
    public ConsumerChain<ICECreateSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }

    /**
     * Instantiates a new ICECreateArgs object.
     */
    public ICECreateArgs() {
    }

    /**
     * Handler to raise upon completion, whether successful or not.
     * @param value Handler to raise upon completion, whether successful or not.
     */
    public void setOnComplete(ConsumerChain<ICECreateCompleteArgs> value) {
    	// Replaces any previous handler rather than adding to it.
    	_onComplete = value;
    }

    /**
     * Handler to raise upon failure.
     * @param value Handler to raise upon failure.
     */
    public void setOnFailure(ConsumerChain<ICECreateFailureArgs> value) {
        _onFailure = value;
    }

    /**
     * Handler to raise upon success.
     * @param value Handler to raise upon success.
     */
    public void setOnSuccess(ConsumerChain<ICECreateSuccessArgs> value) {
        _onSuccess = value;
    }

}
