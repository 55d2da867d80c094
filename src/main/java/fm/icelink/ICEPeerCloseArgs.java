package fm.icelink;

/**
 * A peer close held by the ICE agent until the link is up.
 */
class ICEPeerCloseArgs
{
	private String _reason;

	public String getReason()
	{
		return _reason;
	}

	void setReason(String value)
	{
		_reason = value;
	}
}
