package app.chat;

/**
 * Arguments of TcpSocket.sendAsync: the bytes to send and the caller's state (payload).
 */
public class TcpSendArgs extends BaseResult {

	private byte[] data;
	private int timeout;
	private ConsumerChain<TcpSendSuccessArgs> onSuccess;
	private ConsumerChain<TcpSendFailureArgs> onFailure;
	private ConsumerChain<TcpSendCompleteArgs> onComplete;

	public TcpSendArgs(byte[] data, Object payload) {
		this.data = data;
		setPayload(payload);
	}

	public byte[] getData() {
		return data;
	}

	public int getTimeout() {
		return timeout;
	}

	public ConsumerChain<TcpSendSuccessArgs> getSuccessCallback() {
		return onSuccess;
	}

	public void setSuccessCallback(ConsumerChain<TcpSendSuccessArgs> value) {
		onSuccess = value;
	}

	public ConsumerChain<TcpSendFailureArgs> getFailureCallback() {
		return onFailure;
	}

	public void setErrorCallback(ConsumerChain<TcpSendFailureArgs> value) {
		onFailure = value;
	}

	public ConsumerChain<TcpSendCompleteArgs> getCompleteCallback() {
		return onComplete;
	}

	public void setCompleteCallback(ConsumerChain<TcpSendCompleteArgs> value) {
		onComplete = value;
	}
}
