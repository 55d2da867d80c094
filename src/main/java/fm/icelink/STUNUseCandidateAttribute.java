package fm.icelink;

/**
 * USE-CANDIDATE (RFC 5245 section 19.1): an empty flag by which the controlling agent nominates
 * a candidate pair.
 */
class STUNUseCandidateAttribute extends STUNAttribute
{
	/**
	 * Decodes the attribute; the value is empty and ignored.
	 */
	public static STUNUseCandidateAttribute fromValueBytes(byte[] valueBytes)
	{
		return new STUNUseCandidateAttribute();
	}

	public STUNUseCandidateAttribute()
	{
	}

	@Override
	byte[] getValueBytes()
	{
		return new byte[0];
	}

	@Override
	public String toString()
	{
		return "USE-CANDIDATE";
	}
}
