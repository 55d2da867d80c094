/*
 * Converts between strings and UTF-8 bytes, passing null through as null. The platform-default
 * charset is used only if the UTF-8 name is rejected.
 */
package app.chat;

import java.io.UnsupportedEncodingException;

public class Utf8Codec {
	
	public static Utf8Codec create() {
		return new Utf8Codec();
	}
	
	public String decode(byte[] bytes, int offset, int length) {
		if (bytes == null) {
			return null;
		}
		String result = null;
		try {
			result = new String(bytes, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = new String(bytes, offset, length);
		}
		return result;
	}
	
	public byte[] encode(String text) {
		if (text == null) {
			return null;
		}
		byte[] bytes = null;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = text.getBytes();
		}
		return bytes;
	}
	
	/**
	 * Counts encoded bytes, not characters, so "é" gives 2. A null text makes encode return null,
	 * so this method then throws.
	 */
	public int byteLength(String text) {
		int num = this.encode(text).length;
		return num;
	}

}
