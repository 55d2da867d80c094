package fm.icelink;

import app.chat.ByteArrays;

/**
 * CONNECTION-ID (RFC 6062 section 6.2.1): the unsigned 32-bit id of a peer TCP connection.
 */
class STUNConnectionIdAttribute extends STUNAttribute
{
	private long _connectionId;

	/**
	 * Decodes the attribute value; null when it is not 4 bytes.
	 */
	public static STUNConnectionIdAttribute fromValueBytes(byte[] valueBytes)
	{
		if (valueBytes == null || valueBytes.length != 4)
		{
			return null;
		}
		return new STUNConnectionIdAttribute(ByteArrays.readIntAsLongBE(valueBytes, 0));
	}

	public STUNConnectionIdAttribute(long connectionId)
	{
		_connectionId = connectionId;
	}

	public long getConnectionId()
	{
		return _connectionId;
	}

	@Override
	byte[] getValueBytes()
	{
		return ByteArrays.longToIntBytesBE(_connectionId);
	}

	@Override
	public String toString()
	{
		return "CONNECTION-ID " + getConnectionId();
	}
}
