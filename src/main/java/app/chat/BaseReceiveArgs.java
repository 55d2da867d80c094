package app.chat;

/**
 * Base of the arguments passed to receive callbacks: the data as JSON or bytes, the transport it
 * came over, and the wait (ms) before the next connect poll, which a callback may change.
 */
public abstract class BaseReceiveArgs extends WebSyncEventArgs {
	private String dataJson;
	private byte[] dataBytes;
	private ConnectionType connectionType;
	private int reconnectAfter;

	public BaseReceiveArgs(String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter) {
		this.dataJson = dataJson;
		this.dataBytes = dataBytes;
		this.connectionType = connectionType;
		this.reconnectAfter = reconnectAfter;
	}

	/**
	 * Binary data reads as its JSON-quoted Base64 text.
	 */
	public String getDataJson() {
		if (dataJson == null && dataBytes != null) {
			dataJson = JsonUtils.quoteString(Sha1Base64.encodeBase64(dataBytes));
		}
		return dataJson;
	}

	public byte[] getDataBytes() {
		return dataBytes;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	public int getReconnectAfter() {
		return reconnectAfter;
	}

	public void setReconnectAfter(int value) {
		reconnectAfter = value;
	}

	/**
	 * Never null; an absent tag reads as an empty string.
	 */
	public String getTag() {
		String tag = JsonUtils.unquote(super.getExtensionValueJson("fm.tag"));
		return tag != null ? tag : Strings.EMPTY;
	}
}
