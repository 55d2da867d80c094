/*
 * Base for HTTP transports: subclasses supply blocking and async send methods, and this class
 * wraps them with optional static request and response log hooks. execute takes the byte path when
 * the request has a body and the text path otherwise, turning exceptions into error responses.
 * executeAsync stores the caller's callback on the request under callbackKey and hands the
 * transport a relay. When the transport finishes, the relay calls completeAsync, which removes the
 * stored callback, logs the response and invokes the callback. URL helpers append query parameters
 * and substitute random letters.
 */
package app.chat;

import java.io.IOException;

public abstract class HttpTransfer {
	
	/**
	 * Key under which executeAsync parks the caller's callback on the request. A second async call
	 * on the same request before the first completes overwrites the first callback.
	 */
	private String callbackKey = "fm.httpTransfer.callback";
	private static ConsumerChain<TransferLog> responseLogCallback;
	private static ConsumerChain<RequestLog> requestLogCallback;
	private static String alphabet = "abcdefghijklmnopqrstuvwxyz";
	
	protected HttpTransfer() {
		
	}
	
	/**
	 * For "/p" the separator is "?". Once the URL contains a "?", later parameters are joined with
	 * "&". An empty or null key returns the URL unchanged, and a null value becomes empty, giving
	 * "key=".
	 */
	public static String appendParam(String url, String key, String value) {
		if (Strings.isNullOrEmpty(key)) {
			return url;
		}
		if (value == null) {
			value = Strings.EMPTY;
		}
		key = UrlEncoder.encode(key);
		value = UrlEncoder.encode(value);
		String separator = "?";
		if (Strings.indexOf(url,"?",StringComparison.OrdinalIgnoreCase) != -1) {
			separator = "&";
		}
		return Strings.join(new String[] {
			url,
			separator,
			key,
			"=",
			value
		});
	}
	
	private void dispatchResponseLog(HttpTransferResponse response) {
		logResponse(response);
	}
	
	/**
	 * Returns one character, taken at the index that nextInt gives for the alphabet length of 26.
	 */
	public static String randomString() {
		String choices = getAlphabet();
		int max = Strings.length(choices);
		RandomGenerator r = new RandomGenerator();
		int index = r.nextInt(max);
		String key = Strings.substring(choices,index,1);
		return key;
	}
	
	public static String getAlphabet() {
		return alphabet;
	}
	
	private void logResponse(HttpTransferResponse response) {
		if (responseLogCallback != null) {
			TransferLog log = new TransferLog();
			log.setTag(response.getRequest().getTag());
			log.setRequestBody(response.getRequest().getBody());
			log.setRequestBodyText(response.getRequest().getBodyText());
			log.setResponseBody(response.getBody());
			log.setStatusText(response.getStatusText());
			log.setResponseHeaders(response.getHeaders());
			responseLogCallback.invoke(log);
		}
	}
	
	private void logRequest(HttpRequest request) {
		if (requestLogCallback != null) {
			RequestLog log = new RequestLog();
			log.setTag(request.getTag());
			log.setRequestBody(request.getBody());
			log.setRequestBodyText(request.getBodyText());
			requestLogCallback.invoke(log);
		}
	}
	
	/**
	 * Every * in the path gets the same single letter, because randomString is called once; for
	 * example, "a*b*" could become "aqbq".
	 */
	public static String replaceStarWithRandom(String path) {
		String replacement = randomString();
		String result = path.replace("*", replacement);
		return result;
	}
	
	public HttpTransferResponse execute(HttpRequest request) {
		logRequestBefore(request);
		HttpTransferResponse response = null;
		try {
			if (request.getBody() != null) {
				response = performRequest(request);
			} else {
				response = performTextRequest(request);
			}
		} catch (Exception ex) {
			// A response is built here before logging, so even a failed call reaches the response
			// log hook.
			response = new HttpTransferResponse(request);
			response.setError(ex);
		}
		dispatchResponseLog(response);
		return response;
	}
	
	public void executeAsync(HttpRequest request, ConsumerChain<HttpTransferResponse> callback) {
		logRequestBefore(request);
		// Stored before dispatch so that completeAsync can find the callback even if the transport
		// finishes on another thread before this method returns.
		request.setDynamicValue(callbackKey, callback);
		try {
			if (request.getBody() != null) {
				performRequestAsync(request, new BodyRequestRelay(this,this));
			} else {
				performTextRequestAsync(request, new BodylessRequestRelay(this,this));
			}
		} catch (Exception ex) {
			// Only a synchronous throw while starting the transport lands here. This path invokes
			// the callback directly, without the response log.
			HttpTransferResponse response = new HttpTransferResponse(request);
			response.setError(ex);
			callback.invoke(response);
		}
	}
	
	/**
	 * Expects the callback that executeAsync stored. Clearing it before invoking lets the request
	 * be sent again.
	 */
	void completeAsync(HttpTransferResponse response) {
		ConsumerChain<HttpTransferResponse> callback = (ConsumerChain<HttpTransferResponse>)response.getRequest().getDynamicValue(callbackKey);
		response.getRequest().unsetDynamicValue(callbackKey);
		dispatchResponseLog(response);
		callback.invoke(response);
	}
	
	private void logRequestBefore(HttpRequest request) {
		logRequest(request);
	}
	
	public abstract void performRequestAsync(HttpRequest request, ConsumerChain<HttpTransferResponse> callback);
	public abstract HttpTransferResponse performRequest(HttpRequest request) throws IOException;
	public abstract HttpTransferResponse performTextRequest(HttpRequest request) throws IOException;
	public abstract void performTextRequestAsync(HttpRequest request, ConsumerChain<HttpTransferResponse> callback);

}
