/*
 * Result holding a byte payload and an integer code, in addition to the fields inherited from
 * BaseResult.
 */
package app.chat;

public class BytesResult extends BaseResult {
	
	private byte[] bytes;
	private int code;
	
	public byte[] getBytes() {
		return bytes;
	}
	
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
	
	public void setCode(int code) {
		this.code = code;
	}

}
