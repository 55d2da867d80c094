package app.chat;

/**
 * Base of the message transfers: sends a batch of messages as one request and turns the reply
 * into a SendResult. The batch goes as a JSON array, or as length-prefixed binary frames when
 * every message asks for binary data.
 */
public abstract class EventHandler {
	private static String requestKey = "fm.messageTransfer.request";
	private static String callbackKey = "fm.messageTransfer.callback";

	public abstract SendResult sendRequest(MessageBatchRequest request) throws Exception;

	public abstract void sendAsync(MessageBatchRequest request, ConsumerChain<SendResult> callback);

	/**
	 * Builds the HTTP request for a batch and raises the batch's request callback.
	 */
	protected HttpRequest toHttpRequest(MessageBatchRequest request) {
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl(request.getUrl());
		httpRequest.setTimeoutMillis(request.getTimeout());
		if (request.getHeaders() != null) {
			httpRequest.getHeaders().putAll(request.getHeaders());
		}
		httpRequest.setTag(request.getState());
		httpRequest.setConnectionCallback(request.getConnectionCallback());
		httpRequest.setResponseCallback(request.getResponseCallback());
		if (request.allSucceeded()) {
			httpRequest.getHeaders().put("Content-Type", "application/octet-stream");
			httpRequest.setBody(BayeuxMessage.serializeArray(request.getMessages()));
		} else {
			httpRequest.getHeaders().put("Content-Type", "application/json");
			httpRequest.setBodyText(BayeuxMessage.toJsonArray(request.getMessages()));
		}
		httpRequest.setDynamicValue(requestKey, request);
		if (request.getRequestCallback() != null) {
			RequestEvent e = new RequestEvent();
			e.setRequest(request);
			e.setHttpRequest(httpRequest);
			request.getRequestCallback().invoke(e);
		}
		return httpRequest;
	}

	/**
	 * Reads the reply messages (JSON text, else binary frames) and raises the batch's result
	 * callback. A transfer error, or a reply that holds no messages, becomes the result's error.
	 */
	protected SendResult toSendResult(HttpTransferResponse response) {
		MessageBatchRequest request = (MessageBatchRequest) response.getRequest().getDynamicValue(requestKey);
		SendResult result = new SendResult(request);
		result.setHeaders(response.getHeaders());
		if (response.getError() != null) {
			result.setError(response.getError());
			return result;
		}
		BayeuxMessage[] messages = null;
		try {
			if (response.getStatusText() != null) {
				messages = BayeuxMessage.arrayFromJson(response.getStatusText());
			} else if (response.getBody() != null) {
				messages = BayeuxMessage.fromBytesArray(response.getBody());
			}
		} catch (Exception ex) {
			messages = null;
		}
		if (messages == null || ArrayHelper.length(messages) == 0) {
			result.setError(new Exception("Invalid response received from server."));
			return result;
		}
		result.setMessages(messages);
		if (request.getResultCallback() != null) {
			MessageResult e = new MessageResult();
			e.setMessages(messages);
			e.setState(request.getState());
			request.getResultCallback().invoke(e);
		}
		return result;
	}

	/**
	 * Parks the caller's callback on the batch until its result is handled.
	 */
	protected static void park(MessageBatchRequest request, ConsumerChain<SendResult> callback) {
		request.setDynamicValue(callbackKey, callback);
	}

	/**
	 * Passes a result to the callback parked on its batch, removing it first.
	 */
	static void handle(EventHandler handler, SendResult result) {
		ConsumerChain<SendResult> callback = (ConsumerChain<SendResult>) result.getRequest().getDynamicValue(callbackKey);
		result.getRequest().unsetDynamicValue(callbackKey);
		if (callback != null) {
			callback.invoke(result);
		}
	}
}
