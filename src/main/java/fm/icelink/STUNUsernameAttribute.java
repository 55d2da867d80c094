package fm.icelink;

import java.nio.charset.StandardCharsets;

/**
 * USERNAME (RFC 5389 section 15.3).
 */
class STUNUsernameAttribute extends STUNAttribute
{
	private String _value;

	/**
	 * Decodes the attribute value (UTF-8 text).
	 */
	public static STUNUsernameAttribute fromValueBytes(byte[] valueBytes)
	{
		return new STUNUsernameAttribute(new String(valueBytes, StandardCharsets.UTF_8));
	}

	public STUNUsernameAttribute(String value)
	{
		_value = value;
	}

	/** Gets the text. */
	public String getValue()
	{
		return _value;
	}

	@Override
	byte[] getValueBytes()
	{
		return (_value == null) ? new byte[0] : _value.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String toString()
	{
		return "USERNAME " + getValue();
	}
}
