package fm.icelink;

/**
 * RESERVATION-TOKEN (RFC 5766 section 14.9): the 8-byte token that names a relay port the server
 * holds back after an EVEN-PORT request with the R bit.
 */
class STUNReservationTokenAttribute extends STUNAttribute
{
	private byte[] _token;

	/**
	 * Decodes the attribute value.
	 * @throws Exception when the value is not 8 bytes
	 */
	public static STUNReservationTokenAttribute fromValueBytes(byte[] valueBytes) throws Exception
	{
		if (valueBytes == null || valueBytes.length != 8)
		{
			throw new Exception("Reservation token must be 8 bytes.");
		}
		return new STUNReservationTokenAttribute(valueBytes);
	}

	public STUNReservationTokenAttribute(byte[] token)
	{
		_token = token;
	}

	public byte[] getToken()
	{
		return _token;
	}

	@Override
	byte[] getValueBytes()
	{
		return _token;
	}

	@Override
	public String toString()
	{
		return "RESERVATION-TOKEN";
	}
}
