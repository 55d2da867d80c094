package app.chat;

/**
 * Raised when the HTTP request of a message batch has been built, before it is sent.
 */
public class RequestEvent {
	private MessageBatchRequest request;
	private HttpRequest httpRequest;

	public MessageBatchRequest getRequest() {
		return request;
	}

	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	void setRequest(MessageBatchRequest value) {
		request = value;
	}

	void setHttpRequest(HttpRequest value) {
		httpRequest = value;
	}
}
