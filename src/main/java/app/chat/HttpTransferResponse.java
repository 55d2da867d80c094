/*
 * Outcome of one request: status code and text, body bytes, headers, the originating request and,
 * on failure, the exception. The constructor ties the response to its request and starts with an
 * empty header map, which the transport fills in place because the header setter is private. In
 * the text paths, statusText holds the UTF-8 decoded body rather than an HTTP reason phrase.
 */
package app.chat;

import java.util.HashMap;

public class HttpTransferResponse {
	
	private byte[] body;
	private String statusText;
	private int statusCode;
	private Exception error;
	private HttpRequest request;
	private HashMap<String,String> headers;
	
	public byte[] getBody() {
		return body;
	}
	
	public Exception getError() {
		return error;
	}
	
	public HashMap<String,String> getHeaders() {
		return headers;
	}
	
	public HttpRequest getRequest() {
		return request;
	}
	
	public String getStatusText() {
		return statusText;
	}
	
	public HttpTransferResponse(HttpRequest request) {
		super();
		this.setRequest(request);
		this.setHeaders(new HashMap<String,String> ());
	}
	
	public void setBody(byte[] body) {
		this.body = body;
	}
	
	public void setError(Exception error) {
		this.error = error;
	}
	
	private void setHeaders(HashMap<String,String> headers) {
		this.headers = headers;
	}
	
	public void setRequest(HttpRequest request) {
		this.request = request;
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

}
