/*
 * Mutable description of one HTTP request, read by the transfer classes. It holds the URL, method
 * and headers, a byte body or text body, the timeout, an opaque tag and optional hooks for the
 * connection and response stages. Inheriting DynamicObject lets the async paths attach their
 * callbacks to the request itself.
 */
package app.chat;

import java.util.HashMap;

public class HttpRequest extends DynamicObject {
	
	private Object tag;
	/**
	 * Text body; when it is non-null, the text paths encode it as UTF-8 into body, overwriting any
	 * byte body.
	 */
	private String bodyText;
	private int timeoutMillis;
	private byte[] body;
	private HttpMethod method;
	private HashMap<String,String> headers;
	private ConsumerChain<ConnectionEvent> connectionCallback;
	private String url;
	private ConsumerChain<ResponseEvent> responseCallback;
	
	public byte[] getBody() {
		return body;
	}
	
	public HashMap<String,String> getHeaders() {
		return headers;
	}
	
	public HttpMethod getMethod() {
		return method;
	}
	
	public ConsumerChain<ConnectionEvent> getConnectionCallback() {
		return connectionCallback;
	}
	
	public ConsumerChain<ResponseEvent> getResponseCallback() {
		return responseCallback;
	}
	
	public Object getTag() {
		return tag;
	}
	
	public String getBodyText() {
		return bodyText;
	}
	
	public int getTimeoutMillis() {
		return timeoutMillis;
	}
	
	public String getUrl() {
		return url;
	}
	
	public HttpRequest() {
		super();
		// The defaults are a 15000 ms timeout (used for both connect and read), POST, and an empty
		// header map. Callers fill that map through getHeaders, since there is no header setter.
		this.setTimeoutMillis(15000);
		this.setMethod(HttpMethod.Post);
		this.headers = new HashMap<String,String> ();
	}
	
	public void setBody(byte[] body) {
		this.body = body;
	}
	
	public void setMethod(HttpMethod method) {
		this.method = method;
	}
	
	public void setConnectionCallback(ConsumerChain<ConnectionEvent> connectionCallback) {
		this.connectionCallback = connectionCallback;
	}
	
	public void setResponseCallback(ConsumerChain<ResponseEvent> responseCallback) {
		this.responseCallback = responseCallback;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}
	
	public void setTimeoutMillis(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

}
