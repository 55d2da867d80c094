package fm.icelink;

import app.chat.ByteArrays;

/**
 * PRIORITY (RFC 5245 section 19.1): the priority a peer-reflexive candidate learned from this
 * check would get, an unsigned 32-bit value.
 */
class STUNPriorityAttribute extends STUNAttribute
{
	private long _priority;

	/**
	 * Decodes the attribute value; null when it is not 4 bytes.
	 */
	public static STUNPriorityAttribute fromValueBytes(byte[] valueBytes)
	{
		if (valueBytes == null || valueBytes.length != 4)
		{
			return null;
		}
		return new STUNPriorityAttribute(ByteArrays.readIntAsLongBE(valueBytes, 0));
	}

	public STUNPriorityAttribute(long priority)
	{
		_priority = priority;
	}

	public long getPriority()
	{
		return _priority;
	}

	@Override
	byte[] getValueBytes()
	{
		return ByteArrays.longToIntBytesBE(_priority);
	}

	@Override
	public String toString()
	{
		return "PRIORITY " + getPriority();
	}
}
