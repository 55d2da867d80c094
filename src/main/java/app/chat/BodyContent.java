/*
 * Holds a body as either raw bytes or a string and converts between them only when asked, caching
 * the result in the empty field. The string form is JsonUtils.quoteString of
 * Sha1Base64.encodeBase64 of the bytes, and getBytes reverses it with JsonUtils.unquote and
 * Sha1Base64.decodeBase64Into. Each setter except setValidateJson marks the object dirty, and
 * setting one form clears the other.
 */
package app.chat;

public abstract class BodyContent extends DirtyBase {

	private Timestamp headers = new Timestamp();
	private boolean validateJson;

	byte[] bytes;
	public byte[] getBytes() {
		byte[] bbytes = bytes;
		String bstring = string;
		if (bbytes != null)
			return bbytes;

		if (bstring != null) {
			Holder<byte[]> holder = new Holder<byte[]>(bbytes);
			boolean success = Sha1Base64.decodeBase64Into(JsonUtils.unquote(bstring), holder);
			byte[] converted = holder.getValue();
			// A failed decode replaces the result with null and caches that, so a string that does
			// not decode leaves hasBytes false.
			if (!success)
				converted = null;

			bytes = converted;
			return converted;
		}

		return null;
	}

	String string;
	public String getString() {
		String bstring = string;
		byte[] bbytes = bytes;
		if (bstring != null)
			return bstring;

		if (bbytes != null)
			return string = JsonUtils.quoteString(Sha1Base64.encodeBase64(bbytes));

		return null;
	}

	private String contentType;
	public String getContentType() {
		return contentType;
	}

	public boolean hasBytes() {
		return getBytes() != null;
	}

	private boolean binary;
	public boolean isBinary() {
		return binary;
	}

	public Timestamp getTimestamp() {
		return headers;
	}

	public boolean getValidateJson() {
		return validateJson;
	}

	public void setBytes(byte[] value) {
		string = null;
		bytes = value;
		super.setIsDirty(true);
	}

	public void setString(String value) throws Exception {
		// Validation is switched on by the constructor. A null value skips the check, but any
		// other string must pass isValidJson, or the exception is thrown before either field
		// changes.
		if (getValidateJson()) {
			if (value != null)
				if (!JsonUtils.isValidJson(value))
					throw new Exception("The value is not valid JSON.");
		}

		string = value;
		bytes = null;
		super.setIsDirty(true);
	}

	public void setContentType(String value) {
		contentType = value;
		super.setIsDirty(true);
	}

	public void setBinary(boolean value) {
		binary = value;
		super.setIsDirty(true);
	}

	public void setTimestamp(Timestamp value) {
		headers = value;
		super.setIsDirty(true);
	}

	public void setValidateJson(boolean value) {
		validateJson = value;
	}

	public BodyContent() {
		setValidateJson(true);
	}
}
