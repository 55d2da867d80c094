package app.chat;

/**
 * Arguments of TcpSocket.receiveAsync. Success gets the bytes (BytesResult), failure the
 * exception (ErrorResult), and complete (a CountResult) runs after either.
 */
public class RequestResult extends BaseResult {

	private int retries;
	private ConsumerChain<BytesResult> onSuccess;
	private ConsumerChain<ErrorResult> onFailure;
	private ConsumerChain<CountResult> onComplete;

	public RequestResult(Object payload) {
		setPayload(payload);
	}

	public int getRetries() {
		return retries;
	}

	/** The success callback. */
	public ConsumerChain<BytesResult> getExceptionCallback() {
		return onSuccess;
	}

	public void setExceptionCallback(ConsumerChain<BytesResult> value) {
		onSuccess = value;
	}

	/** The failure callback. */
	public ConsumerChain<ErrorResult> getErrorCallback() {
		return onFailure;
	}

	public void setErrorCallback(ConsumerChain<ErrorResult> value) {
		onFailure = value;
	}

	/** The complete callback. */
	public ConsumerChain<CountResult> getSuccessCallback() {
		return onComplete;
	}

	public void setSuccessCallback(ConsumerChain<CountResult> value) {
		onComplete = value;
	}
}
