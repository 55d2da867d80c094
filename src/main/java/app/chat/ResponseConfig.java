package app.chat;

/**
 * A frame queued for ClientHandler.sendRequest.
 */
class ResponseConfig {
	private ByteResponse message;

	public ByteResponse getMessage() {
		return message;
	}

	public void setMessage(ByteResponse value) {
		message = value;
	}
}
