package app.chat;

import java.util.HashMap;

/**
 * Base of BayeuxClient: the request URL, the headers and timeout (ms) of each request, how hard
 * the client may press the server, whether binary message framing is off, and the hook for
 * exceptions thrown by user callbacks.
 */
public abstract class BayeuxClientBase extends DynamicObject {
	private String requestUrl;
	private HashMap<String, String> requestHeaders = new HashMap<String, String>();
	private int requestTimeout = 15000;
	private RetryPriority priority = RetryPriority.Low;
	private boolean disableBinary;
	private FunctionChain<Exception, Boolean> onUnhandledException;

	protected BayeuxClientBase(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getUrlBase() {
		return requestUrl;
	}

	public HashMap<String, String> getUrlBase2() {
		return requestHeaders;
	}

	public int getInterval2() {
		return requestTimeout;
	}

	public RetryPriority getPriority() {
		return priority;
	}

	public boolean isStatusBatch() {
		return disableBinary;
	}

	/**
	 * Passes an exception thrown by a user callback to the unhandled exception handler. Returns
	 * true if that handler took care of it; false (the caller logs it) when there is none.
	 */
	public boolean handleException(Exception ex) {
		FunctionChain<Exception, Boolean> handler = onUnhandledException;
		if (handler == null) {
			return false;
		}
		Boolean handled = handler.invoke(ex);
		return handled != null && handled.booleanValue();
	}

	public void setOnUnhandledException(FunctionChain<Exception, Boolean> value) {
		onUnhandledException = value;
	}
}
