package app.chat;

/**
 * Checks that a string is one JSON value (RFC 8259), with nothing but white space around it.
 */
public class JsonValidator {

	private String json;
	private int index;

	public boolean isValid(String json) {
		if (json == null) {
			return false;
		}
		this.json = json;
		this.index = 0;
		return value() && skipWhitespace() == json.length();
	}

	private int skipWhitespace() {
		while (index < json.length() && " \t\r\n".indexOf(json.charAt(index)) >= 0) {
			index++;
		}
		return index;
	}

	private boolean next(char c) {
		if (skipWhitespace() < json.length() && json.charAt(index) == c) {
			index++;
			return true;
		}
		return false;
	}

	private boolean value() {
		if (skipWhitespace() >= json.length()) {
			return false;
		}
		char c = json.charAt(index);
		if (c == '{') {
			index++;
			if (next('}')) {
				return true;
			}
			do {
				if (skipWhitespace() >= json.length() || json.charAt(index) != '"' || !string() || !next(':') || !value()) {
					return false;
				}
			} while (next(','));
			return next('}');
		}
		if (c == '[') {
			index++;
			if (next(']')) {
				return true;
			}
			do {
				if (!value()) {
					return false;
				}
			} while (next(','));
			return next(']');
		}
		if (c == '"') {
			return string();
		}
		if (c == '-' || (c >= '0' && c <= '9')) {
			return number();
		}
		return literal("true") || literal("false") || literal("null");
	}

	private boolean literal(String word) {
		if (json.startsWith(word, index)) {
			index += word.length();
			return true;
		}
		return false;
	}

	private boolean string() {
		index++;
		while (index < json.length()) {
			char c = json.charAt(index++);
			if (c == '"') {
				return true;
			}
			if (c < 0x20) {
				return false;
			}
			if (c == '\\') {
				if (index >= json.length()) {
					return false;
				}
				char e = json.charAt(index++);
				if (e == 'u') {
					if (index + 4 > json.length()) {
						return false;
					}
					for (int i = 0; i < 4; i++) {
						if (Character.digit(json.charAt(index++), 16) < 0) {
							return false;
						}
					}
				} else if ("\"\\/bfnrt".indexOf(e) < 0) {
					return false;
				}
			}
		}
		return false;
	}

	private boolean number() {
		int start = index;
		if (json.charAt(index) == '-') {
			index++;
		}
		if (index < json.length() && json.charAt(index) == '0') {
			index++;
		} else if (digits() == 0) {
			return false;
		}
		if (index < json.length() && json.charAt(index) == '.') {
			index++;
			if (digits() == 0) {
				return false;
			}
		}
		if (index < json.length() && (json.charAt(index) == 'e' || json.charAt(index) == 'E')) {
			index++;
			if (index < json.length() && (json.charAt(index) == '+' || json.charAt(index) == '-')) {
				index++;
			}
			if (digits() == 0) {
				return false;
			}
		}
		return index > start;
	}

	private int digits() {
		int start = index;
		while (index < json.length() && json.charAt(index) >= '0' && json.charAt(index) <= '9') {
			index++;
		}
		return index - start;
	}
}
