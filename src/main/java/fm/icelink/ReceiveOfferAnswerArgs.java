package fm.icelink;

import app.chat.DynamicObject;

/**
 * An offer or answer a signal provider received from a peer, to pass to the conference.
 */
public class ReceiveOfferAnswerArgs extends DynamicObject
{
	private OfferAnswer _offerAnswer;
	private String _peerId;
	private Object _peerState;

	public OfferAnswer getOfferAnswer()
	{
		return _offerAnswer;
	}

	public void setOfferAnswer(OfferAnswer value)
	{
		_offerAnswer = value;
	}

	public String getPeerId()
	{
		return _peerId;
	}

	public void setPeerId(String value)
	{
		_peerId = value;
	}

	public Object getPeerState()
	{
		return _peerState;
	}

	public void setPeerState(Object value)
	{
		_peerState = value;
	}
}
