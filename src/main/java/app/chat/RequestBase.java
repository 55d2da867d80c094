/*
 * Base for requests with a retry flag, a nullable timeout, a URL and a synchronous flag. The
 * timeout and flag start as default objects, not null, and setters store what they are given
 * without marking the object dirty.
 */
package app.chat;

public abstract class RequestBase extends DirtyBase {
	private boolean _isRetry;
	public boolean getIsRetry() {
		return _isRetry;
	}

	private NullableInt _requestTimeout = new NullableInt();
	public NullableInt getRequestTimeout() {
		return _requestTimeout;
	}

	private String _requestUrl;
	public String getRequestUrl() {
		return _requestUrl;
	}

	private Flag _synchronous = new Flag();
	public Flag getSynchronous() {
		return _synchronous;
	}

	public void setIsRetry(boolean value) {
		_isRetry = value;
	}

	public void setRequestTimeout(NullableInt value) {
		_requestTimeout = value;
	}

	public void setRequestUrl(String value) {
		_requestUrl = value;
	}

	public void setSynchronous(Flag value) {
		_synchronous = value;
	}
}
