package fm.icelink;

import java.nio.charset.StandardCharsets;

/**
 * SOFTWARE (RFC 5389 section 15.10): a description of the sender's software.
 */
class STUNSoftwareAttribute extends STUNAttribute
{
	private String _value;

	/**
	 * Decodes the attribute value (UTF-8 text).
	 */
	public static STUNSoftwareAttribute fromValueBytes(byte[] valueBytes) throws Exception
	{
		return new STUNSoftwareAttribute(new String(valueBytes, StandardCharsets.UTF_8));
	}

	public STUNSoftwareAttribute(String value)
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
		return "SOFTWARE " + getValue();
	}
}
