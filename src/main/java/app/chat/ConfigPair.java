package app.chat;

/**
 * The request a WebSocket is waiting to answer, with the callback that receives the answer.
 */
class ConfigPair {
	private HttpRequest request;
	private ConsumerChain<HttpTransferResponse> callback;

	public HttpRequest getRequest() {
		return request;
	}

	public ConsumerChain<HttpTransferResponse> getCallback() {
		return callback;
	}

	public void setRequest(HttpRequest value) {
		request = value;
	}

	public void setCallback(ConsumerChain<HttpTransferResponse> value) {
		callback = value;
	}
}
