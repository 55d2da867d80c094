package fm.icelink;

import app.chat.DynamicObject;

/**
 * An offer or answer the conference asks its signal provider to send to a peer.
 */
public class SendOfferAnswerArgs extends DynamicObject
{
	private OfferAnswer _offerAnswer;
	private String _peerId;
	private Object _peerState;

	public OfferAnswer getOfferAnswer()
	{
		return _offerAnswer;
	}

	void setOfferAnswer(OfferAnswer value)
	{
		_offerAnswer = value;
	}

	public String getPeerId()
	{
		return _peerId;
	}

	void setPeerId(String value)
	{
		_peerId = value;
	}

	public Object getPeerState()
	{
		return _peerState;
	}

	void setPeerState(Object value)
	{
		_peerState = value;
	}
}
