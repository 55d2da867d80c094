package fm.icelink;

/**
 * Event data for a local candidate to signal to the peer.
 */
public class LinkCandidateArgs extends BaseLinkArgs
{
	private Candidate _candidate;

	public Candidate getCandidate()
	{
		return _candidate;
	}

	public void setCandidate(Candidate value)
	{
		_candidate = value;
	}

	/**
	 * Converts this LinkCandidateArgs object to JSON.
	 */
	public String toJson()
	{
		return Serializer.serializeLinkCandidateArgs(this);
	}
}
