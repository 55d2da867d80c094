package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
 * Represents arguments for creating a relayed connection permission.
 */
class ICECreatePermissionArgs extends DynamicObject {

	/**
	 * The three handlers start null. The remote address is always non-null after construction,
	 * because the constructor rejects null.
	 */
	private ConsumerChain<ICECreatePermissionCompleteArgs> _onComplete;
    private ConsumerChain<ICECreatePermissionFailureArgs> _onFailure;
    private ConsumerChain<ICECreatePermissionSuccessArgs> _onSuccess;
    private TransportAddress _remoteAddress;

    /**
     * Handler to raise upon completion, whether successful or not.
     * @return Handler to raise upon completion, whether successful or not.
     */
    public ConsumerChain<ICECreatePermissionCompleteArgs> getOnComplete() {
        return _onComplete;
    }

    /**
     * Handler to raise upon failure.
     * @return Handler to raise upon failure.
     */
    public ConsumerChain<ICECreatePermissionFailureArgs> getOnFailure() {
        return _onFailure;
    }

    /**
     * Handler to raise upon success.
     * @return Handler to raise upon success.
     */
    public ConsumerChain<ICECreatePermissionSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }

    /**
     * Remote address to permit.
     * @return Remote address to permit.
     */
    public TransportAddress getRemoteAddress() {
        return _remoteAddress;
    }

    /**
     * Instantiates a new ICECreatePermissionArgs object.
     */
    public ICECreatePermissionArgs(TransportAddress remoteAddress) {

    	// The catch rethrows anything thrown here unchanged, including the checked Exception, even
    	// though the constructor declares none.
    	try {
    		// remoteAddress cannot be null.
    		if (remoteAddress == null) {
    			// A null address is rejected before any field is set.
    			throw new Exception("remoteAddress cannot be null.");
    		}

    		// Save the remote address.
    		this.setRemoteAddress(remoteAddress);
    	} catch (Throwable thrown) {
    		// sneakyThrow never returns. The throw keyword only lets the compiler see that this
    		// path ends.
    		throw sneakyThrow(thrown);
    	}

    }

    /**
     * Handler to raise upon completion, whether successful or not.
     * @param value Handler to raise upon completion, whether successful or not.
     */
    public void setOnComplete(ConsumerChain<ICECreatePermissionCompleteArgs> value) {
    	_onComplete = value;
    }

    /**
     * Handler to raise upon failure.
     * @param value Handler to raise upon failure.
     */
    public void setOnFailure(ConsumerChain<ICECreatePermissionFailureArgs> value) {
        _onFailure = value;
    }

    /**
     * Handler to raise upon success.
     * @param value Handler to raise upon success.
     */
    public void setOnSuccess(ConsumerChain<ICECreatePermissionSuccessArgs> value) {
        _onSuccess = value;
    }

    /**
     * Remote address to permit.
     * @param value Remote address to permit.
     */
    public void setRemoteAddress(TransportAddress value) {
        // The setter itself does not check for null, so a later call can clear the address that
        // the constructor checked.
        _remoteAddress = value;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged and
        // unwrapped.
        throw (T) thrown;
    }

}
