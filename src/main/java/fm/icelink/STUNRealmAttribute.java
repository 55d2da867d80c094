package fm.icelink;

import java.nio.charset.StandardCharsets;

/**
 * REALM (RFC 5389 section 15.7).
 */
class STUNRealmAttribute extends STUNAttribute
{
	private String _value;

	/**
	 * Decodes the attribute value (UTF-8 text).
	 */
	public static STUNRealmAttribute fromValueBytes(byte[] valueBytes)
	{
		return new STUNRealmAttribute(new String(valueBytes, StandardCharsets.UTF_8));
	}

	public STUNRealmAttribute(String value)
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
		return "REALM " + getValue();
	}
}
