package fm.icelink;

/**
 * A local candidate held by the ICE agent until the remote description is applied.
 */
class ICELocalCandidateArgs
{
	private ICECandidate _candidate;

	public ICECandidate getCandidate()
	{
		return _candidate;
	}

	void setCandidate(ICECandidate value)
	{
		_candidate = value;
	}
}
