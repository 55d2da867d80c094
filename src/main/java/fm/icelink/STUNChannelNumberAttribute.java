package fm.icelink;

import app.chat.ByteArrays;

/**
 * CHANNEL-NUMBER (RFC 5766 section 14.1): a 16-bit channel number followed by two reserved bytes.
 */
class STUNChannelNumberAttribute extends STUNAttribute
{
	private int _channelNumber;

	/**
	 * Decodes the attribute value; null when it is not 4 bytes.
	 */
	public static STUNChannelNumberAttribute fromValueBytes(byte[] valueBytes)
	{
		if (valueBytes == null || valueBytes.length != 4)
		{
			return null;
		}
		return new STUNChannelNumberAttribute(ByteArrays.readShortAsIntBE(valueBytes, 0));
	}

	public STUNChannelNumberAttribute(int channelNumber)
	{
		_channelNumber = channelNumber;
	}

	public int getChannelNumber()
	{
		return _channelNumber;
	}

	@Override
	byte[] getValueBytes()
	{
		byte[] value = new byte[4];
		ByteArrays.copy(ByteArrays.intToShortBytesBE(_channelNumber), 0, value, 0, 2);
		return value;
	}

	@Override
	public String toString()
	{
		return "CHANNEL-NUMBER " + getChannelNumber();
	}
}
