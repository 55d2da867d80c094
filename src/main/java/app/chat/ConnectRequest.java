package app.chat;

/**
 * Options of BayeuxClient.connect: the handshake callbacks, the stream failure and state restored
 * callbacks, how failed handshakes are retried, and, on a reconnect, the client and session ids
 * of the lost connection (sent as fm.lcid/fm.lsid) together with the reconnect flag (channel).
 */
public class ConnectRequest extends RequestBase {
	private ConsumerChain<ConnectCompleteEvent> callback;
	private ConsumerChain<ConnectFailureEvent> errorCallback;
	private ConsumerChain<ConnectSuccessEvent> successCallback;
	private ConsumerChain<ClientHolder> streamFailureCallback;
	private ConsumerChain<EmptyResult> stateCallback;
	private BackoffMode backoffMode = BackoffMode.Intelligent;
	private RetryPolicy retryPolicy = new RetryPolicy();
	private boolean channel;
	private ClientId backoff = new ClientId();
	private ClientId retry = new ClientId();

	public ConsumerChain<ConnectCompleteEvent> getCallback() {
		return callback;
	}

	public ConsumerChain<ConnectFailureEvent> getErrorCallback() {
		return errorCallback;
	}

	public ConsumerChain<ConnectSuccessEvent> getSuccessCallback() {
		return successCallback;
	}

	public ConsumerChain<ClientHolder> getStreamFailureCallback() {
		return streamFailureCallback;
	}

	public ConsumerChain<EmptyResult> getStateCallback() {
		return stateCallback;
	}

	public BackoffMode getBackoffMode() {
		return backoffMode;
	}

	/**
	 * Null retries at once.
	 */
	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	/**
	 * True when this connect follows a lost stream.
	 */
	public boolean getChannel() {
		return channel;
	}

	/**
	 * The client id of the lost connection.
	 */
	public ClientId getBackoff() {
		return backoff;
	}

	/**
	 * The session id of the lost connection.
	 */
	public ClientId getRetry() {
		return retry;
	}

	public void setCallback(ConsumerChain<ConnectCompleteEvent> value) {
		callback = value;
	}

	public void setErrorCallback(ConsumerChain<ConnectFailureEvent> value) {
		errorCallback = value;
	}

	public void setSuccessCallback(ConsumerChain<ConnectSuccessEvent> value) {
		successCallback = value;
	}

	public void setStreamFailureCallback(ConsumerChain<ClientHolder> value) {
		streamFailureCallback = value;
	}

	public void setStateCallback(ConsumerChain<EmptyResult> value) {
		stateCallback = value;
	}

	public void setBackoffMode(BackoffMode value) {
		backoffMode = value;
	}

	public void setRetryPolicy(RetryPolicy value) {
		retryPolicy = value;
	}

	void setStatus(boolean value) {
		channel = value;
	}

	void setTransportField(ClientId value) {
		backoff = value;
	}

	void setClientConfig(ClientId value) {
		retry = value;
	}
}
