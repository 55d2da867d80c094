package fm.icelink;

/**
 * EVEN-PORT (RFC 5766 section 14.6): asks for an even relay port; the R bit (0x80) also asks the
 * server to reserve the next higher port.
 */
class STUNEvenPortAttribute extends STUNAttribute
{
	/** Whether the next higher port should be reserved (the R bit). Server reads the field. */
	boolean _reserveNextHigher;

	/**
	 * Decodes the attribute value; null when it is empty.
	 */
	public static STUNEvenPortAttribute fromValueBytes(byte[] valueBytes)
	{
		if (valueBytes == null || valueBytes.length < 1)
		{
			return null;
		}
		return new STUNEvenPortAttribute((valueBytes[0] & 0x80) != 0);
	}

	public STUNEvenPortAttribute(boolean reserveNextHigher)
	{
		_reserveNextHigher = reserveNextHigher;
	}

	public boolean getReserveNextHigher()
	{
		return _reserveNextHigher;
	}

	@Override
	byte[] getValueBytes()
	{
		return new byte[] { (byte)(_reserveNextHigher ? 0x80 : 0x00) };
	}

	@Override
	public String toString()
	{
		return "EVEN-PORT" + (_reserveNextHigher ? " R" : "");
	}
}
