package app.chat;

/**
 * Arguments of TcpSocket.acceptAsync. The success callback gets the accepted socket
 * (DetailedResult), the failure callback the exception (FailureResult), and the complete callback
 * (SuccessResult) runs after either.
 */
public class LoadResult extends BaseResult {

	private ConsumerChain<DetailedResult> onSuccess;
	private ConsumerChain<FailureResult> onFailure;
	private ConsumerChain<SuccessResult> onComplete;

	public LoadResult(Object payload) {
		setPayload(payload);
	}

	/** The success callback. */
	public ConsumerChain<DetailedResult> getExceptionCallback() {
		return onSuccess;
	}

	public void setExceptionCallback(ConsumerChain<DetailedResult> value) {
		onSuccess = value;
	}

	/** The failure callback. */
	public ConsumerChain<FailureResult> getErrorCallback() {
		return onFailure;
	}

	public void setErrorCallback(ConsumerChain<FailureResult> value) {
		onFailure = value;
	}

	/** The complete callback. */
	public ConsumerChain<SuccessResult> getSuccessCallback() {
		return onComplete;
	}

	public void setSuccessCallback(ConsumerChain<SuccessResult> value) {
		onComplete = value;
	}
}
