package app.chat;

/**
 * The request a WebSocket is waiting to answer, with the callback that receives the answer.
 */
class ConfigPair {
	private HttpRequest request;
	private ConsumerChain<HttpResponse2> callback;

	public HttpRequest getRequest() {
		return request;
	}

	public ConsumerChain<HttpResponse2> getCallback() {
		return callback;
	}

	public void setRequest(HttpRequest value) {
		request = value;
	}

	public void setCallback(ConsumerChain<HttpResponse2> value) {
		callback = value;
	}
}
