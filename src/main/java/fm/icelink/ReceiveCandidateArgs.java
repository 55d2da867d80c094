package fm.icelink;

import app.chat.DynamicObject;

/**
 * A candidate a signal provider received from a peer, to pass to the conference.
 */
public class ReceiveCandidateArgs extends DynamicObject
{
	private Candidate _candidate;
	private String _peerId;
	private Object _peerState;

	public Candidate getCandidate()
	{
		return _candidate;
	}

	public void setCandidate(Candidate value)
	{
		_candidate = value;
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
