package fm.icelink;

import app.chat.DynamicObject;

/**
 * A candidate the conference asks its signal provider to send to a peer.
 */
public class SendCandidateArgs extends DynamicObject
{
	private Candidate _candidate;
	private String _peerId;
	private Object _peerState;

	public Candidate getCandidate()
	{
		return _candidate;
	}

	void setCandidate(Candidate value)
	{
		_candidate = value;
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
