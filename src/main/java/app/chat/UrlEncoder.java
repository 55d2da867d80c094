package app.chat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes query parameter names and values (UTF-8, spaces as %20).
 */
public class UrlEncoder {
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException ex) {
			return value;
		}
	}
}
