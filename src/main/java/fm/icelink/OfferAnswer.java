package fm.icelink;

/**
 * An SDP offer or answer as it travels through signalling: the SDP text, whether it is the offer,
 * and the sender's tie-breaker (which side wins when both peers offer at once).
 */
public class OfferAnswer
{
	private boolean _isOffer;
	private String _sdpMessage;
	private String _tieBreaker;

	public OfferAnswer()
	{
	}

	public boolean getIsOffer()
	{
		return _isOffer;
	}

	public void setIsOffer(boolean value)
	{
		_isOffer = value;
	}

	public String getSdpMessage()
	{
		return _sdpMessage;
	}

	public void setSdpMessage(String value)
	{
		_sdpMessage = value;
	}

	public String getTieBreaker()
	{
		return _tieBreaker;
	}

	public void setTieBreaker(String value)
	{
		_tieBreaker = value;
	}

	/**
	 * Converts this OfferAnswer to JSON.
	 */
	public String toJson()
	{
		return toJson(this);
	}

	/**
	 * Converts an OfferAnswer to JSON.
	 */
	public static String toJson(OfferAnswer input)
	{
		return Serializer.serializeOfferAnswer(input);
	}

	/**
	 * Converts JSON to an OfferAnswer.
	 */
	public static OfferAnswer fromJson(String input)
	{
		return Serializer.deserializeOfferAnswer(input);
	}
}
