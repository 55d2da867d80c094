/*
 * Record that HttpTransfer builds after each response. It pairs the request's tag, byte body and
 * text body with the response body, headers and status text for the static response log hook. For
 * text requests, the status text is the decoded response body.
 */
package app.chat;

import java.util.HashMap;

public class TransferLog {
	
	private byte[] requestBody;
	private String requestBodyText;
	private byte[] responseBody;
	private String statusText;
	private HashMap<String,String> responseHeaders;
	private Object tag;
	
	void setRequestBody(byte[] requestBody) {
		this.requestBody = requestBody;
	}
	
	void setRequestBodyText(String requestBodyText) {
		this.requestBodyText = requestBodyText;
	}
	
	void setResponseBody(byte[] responseBody) {
		this.responseBody = responseBody;
	}
	
	void setResponseHeaders(HashMap<String,String> responseHeaders) {
		this.responseHeaders = responseHeaders;
	}
	
	void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	
	void setTag(Object tag) {
		this.tag = tag;
	}

}
