package fm.icelink;

/**
 * Event data for an offer or answer to signal to the peer.
 */
public class LinkOfferAnswerArgs extends BaseLinkArgs
{
	private OfferAnswer _offerAnswer;

	public OfferAnswer getOfferAnswer()
	{
		return _offerAnswer;
	}

	public void setOfferAnswer(OfferAnswer value)
	{
		_offerAnswer = value;
	}

	/**
	 * Converts this LinkOfferAnswerArgs object to JSON.
	 */
	public String toJson()
	{
		return Serializer.serializeLinkOfferAnswerArgs(this);
	}
}
