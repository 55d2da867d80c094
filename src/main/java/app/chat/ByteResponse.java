package app.chat;

/**
 * A frame to send on a WebSocket: text (content type) or, when that is null, bytes (body), and
 * how long to wait for the reply frame (ms; 0 waits without limit).
 */
public class ByteResponse {
	private int timeout;
	private String contentType;
	private byte[] body;

	public int getTimeout() {
		return timeout;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getBody() {
		return body;
	}

	public void setTimeout(int value) {
		timeout = value;
	}

	public void setContentType(String value) {
		contentType = value;
	}

	public void setBody(byte[] value) {
		body = value;
	}
}
