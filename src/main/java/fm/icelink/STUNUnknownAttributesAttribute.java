package fm.icelink;

import app.chat.ByteArrays;

/**
 * UNKNOWN-ATTRIBUTES (RFC 5389 section 15.9): the 16-bit types of the comprehension-required
 * attributes a 420 response did not understand.
 */
class STUNUnknownAttributesAttribute extends STUNAttribute
{
	private int[] _types;

	/**
	 * Decodes the attribute value; null when its length is odd.
	 */
	public static STUNUnknownAttributesAttribute fromValueBytes(byte[] valueBytes)
	{
		if (valueBytes == null || (valueBytes.length % 2) != 0)
		{
			return null;
		}
		int[] types = new int[valueBytes.length / 2];
		for (int i = 0; i < types.length; i++)
		{
			types[i] = ByteArrays.readShortAsIntBE(valueBytes, i * 2);
		}
		return new STUNUnknownAttributesAttribute(types);
	}

	public STUNUnknownAttributesAttribute(int[] types)
	{
		_types = types;
	}

	public int[] getTypes()
	{
		return _types;
	}

	@Override
	byte[] getValueBytes()
	{
		byte[] value = new byte[_types.length * 2];
		for (int i = 0; i < _types.length; i++)
		{
			ByteArrays.copy(ByteArrays.intToShortBytesBE(_types[i]), 0, value, i * 2, 2);
		}
		return value;
	}

	@Override
	public String toString()
	{
		return "UNKNOWN-ATTRIBUTES (" + _types.length + ")";
	}
}
