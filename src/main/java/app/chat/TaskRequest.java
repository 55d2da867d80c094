package app.chat;

/**
 * Arguments of TcpSocket.connect: the remote address (name) and port, the caller's state (data)
 * and a timeout in milliseconds (0: none). Success gets a CodeResult, failure an ConnectFailureResult,
 * and complete (a StatusResult) runs after either.
 */
public class TaskRequest extends BaseResult {

	private String name;
	private int port;
	private Object data;
	private int timeout;
	private ConsumerChain<CodeResult> onSuccess;
	private ConsumerChain<ConnectFailureResult> onFailure;
	private ConsumerChain<StatusResult> onComplete;

	public TaskRequest(String ipAddress, int port, Object state) {
		this.name = ipAddress;
		this.port = port;
		this.data = state;
	}

	public String getName() {
		return name;
	}

	public int getPort() {
		return port;
	}

	public Object getData() {
		return data;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int value) {
		timeout = value;
	}

	public ConsumerChain<CodeResult> getSuccessCallback() {
		return onSuccess;
	}

	public void setSuccessCallback(ConsumerChain<CodeResult> value) {
		onSuccess = value;
	}

	/** The failure callback. */
	public ConsumerChain<ConnectFailureResult> getExceptionCallback() {
		return onFailure;
	}

	public void setOnFailure(ConsumerChain<ConnectFailureResult> value) {
		onFailure = value;
	}

	/** The complete callback. */
	public ConsumerChain<StatusResult> getErrorCallback() {
		return onComplete;
	}

	public void setOnComplete(ConsumerChain<StatusResult> value) {
		onComplete = value;
	}
}
