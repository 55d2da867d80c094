package app.chat;

/**
 * A frame received on a WebSocket: the text of a text frame (content type) or the bytes of a
 * binary frame (body).
 */
public class BodyResult {
	private String contentType;
	private byte[] body;

	public String getContentType() {
		return contentType;
	}

	public byte[] getBody() {
		return body;
	}

	void setContentType(String value) {
		contentType = value;
	}

	void setBody(byte[] value) {
		body = value;
	}
}
