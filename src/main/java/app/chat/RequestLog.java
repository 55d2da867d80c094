/*
 * Record that HttpTransfer builds before sending, copying the request's tag, byte body and text
 * body for the static request log hook.
 */
package app.chat;

public class RequestLog {
	
	private byte[] requestBody;
	private String requestBodyText;
	private Object tag;
	
	void setRequestBody(byte[] requestBody) {
		this.requestBody = requestBody;
	}
	
	void setRequestBodyText(String requestBodyText) {
		this.requestBodyText = requestBodyText;
	}
	
	void setTag(Object tag) {
		this.tag = tag;
	}

}
