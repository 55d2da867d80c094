package app.chat;

/**
 * Raised when the HTTP request of a message batch has been built, before it is sent.
 */
public class RequestEvent {
	private SendRequest2 request;
	private HttpRequest httpRequest;

	public SendRequest2 getRequest() {
		return request;
	}

	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	void setRequest(SendRequest2 value) {
		request = value;
	}

	void setHttpRequest(HttpRequest value) {
		httpRequest = value;
	}
}
