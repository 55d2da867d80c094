package fm.icelink;

import java.nio.charset.StandardCharsets;

/**
 * ERROR-CODE (RFC 5389 section 15.6): two zero bytes, the class (hundreds digit), the number
 * (code modulo 100) and a UTF-8 reason phrase.
 */
class STUNErrorCodeAttribute extends STUNAttribute
{
	private int _code;
	private String _reason;

	/**
	 * Decodes the attribute value; null when it is shorter than 4 bytes.
	 */
	public static STUNErrorCodeAttribute fromValueBytes(byte[] valueBytes)
	{
		if (valueBytes == null || valueBytes.length < 4)
		{
			return null;
		}
		int code = (valueBytes[2] & 0x07) * 100 + (valueBytes[3] & 0xFF);
		return new STUNErrorCodeAttribute(code, new String(valueBytes, 4, valueBytes.length - 4, StandardCharsets.UTF_8));
	}

	public STUNErrorCodeAttribute(int code, String reason)
	{
		_code = code;
		_reason = reason;
	}

	/** Gets the error code, 300 to 699. */
	public int getCode()
	{
		return _code;
	}

	/** Gets the reason phrase. */
	public String getReason()
	{
		return _reason;
	}

	@Override
	byte[] getValueBytes()
	{
		byte[] reason = (_reason == null) ? new byte[0] : _reason.getBytes(StandardCharsets.UTF_8);
		byte[] value = new byte[4 + reason.length];
		value[2] = (byte)(_code / 100);
		value[3] = (byte)(_code % 100);
		System.arraycopy(reason, 0, value, 4, reason.length);
		return value;
	}

	@Override
	public String toString()
	{
		return "ERROR-CODE " + getCode() + " " + getReason();
	}
}
