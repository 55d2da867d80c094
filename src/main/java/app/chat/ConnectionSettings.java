package app.chat;

import java.util.HashMap;

/**
 * How ClientHandler opens a WebSocket: connect timeout (ms), handshake headers, a payload handed
 * back on open, and the callbacks: complete (handshake request created), response (handshake
 * answered), progress (opened), error (could not open), success (frame received) and redirect
 * (stream failed).
 */
public class ConnectionSettings {
	private int connectTimeout;
	private HashMap<String, String> headers;
	private Object payload;
	private ConsumerChain<SettingsHolder> progressCallback;
	private ConsumerChain<ErrorDetails> errorCallback;
	private ConsumerChain<ExceptionDetails> redirectCallback;
	private ConsumerChain<BodyResult> successCallback;
	private ConsumerChain<ConnectionEvent> completeCallback;
	private ConsumerChain<ResponseEvent> responseCallback;

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public Object getPayload() {
		return payload;
	}

	public ConsumerChain<SettingsHolder> getProgressCallback() {
		return progressCallback;
	}

	public ConsumerChain<ErrorDetails> getErrorCallback() {
		return errorCallback;
	}

	public ConsumerChain<ExceptionDetails> getRedirectCallback() {
		return redirectCallback;
	}

	public ConsumerChain<BodyResult> getSuccessCallback() {
		return successCallback;
	}

	public ConsumerChain<ConnectionEvent> getCompleteCallback() {
		return completeCallback;
	}

	public ConsumerChain<ResponseEvent> getResponseCallback() {
		return responseCallback;
	}

	public void setConnectTimeout(int value) {
		connectTimeout = value;
	}

	public void setHeaders(HashMap<String, String> value) {
		headers = value;
	}

	public void setPayload(Object value) {
		payload = value;
	}

	public void setProgressCallback(ConsumerChain<SettingsHolder> value) {
		progressCallback = value;
	}

	public void setErrorCallback(ConsumerChain<ErrorDetails> value) {
		errorCallback = value;
	}

	public void setRedirectCallback(ConsumerChain<ExceptionDetails> value) {
		redirectCallback = value;
	}

	public void setSuccessCallback(ConsumerChain<BodyResult> value) {
		successCallback = value;
	}

	public void setCompleteCallback(ConsumerChain<ConnectionEvent> value) {
		completeCallback = value;
	}

	public void setResponseCallback(ConsumerChain<ResponseEvent> value) {
		responseCallback = value;
	}
}
