package fm.icelink;

/**
 * Event data for a link that closed or failed, with why.
 */
public class LinkDownArgs extends BaseLinkArgs
{
	private Exception _exception;
	private String _reason;
	private boolean _timedOut;
	private boolean _isSwitchingRoles;
	private boolean _deadStreamDetected;
	private boolean _relayFailureDetected;
	private boolean _newOfferReceived;

	/**
	 * The failure, or null when the link closed normally.
	 */
	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}

	public String getReason()
	{
		return _reason;
	}

	public void setReason(String value)
	{
		_reason = value;
	}

	public boolean getTimedOut()
	{
		return _timedOut;
	}

	public void setTimedOut(boolean value)
	{
		_timedOut = value;
	}

	public boolean getIsSwitchingRoles()
	{
		return _isSwitchingRoles;
	}

	public void setIsSwitchingRoles(boolean value)
	{
		_isSwitchingRoles = value;
	}

	public boolean getDeadStreamDetected()
	{
		return _deadStreamDetected;
	}

	public void setDeadStreamDetected(boolean value)
	{
		_deadStreamDetected = value;
	}

	public boolean getRelayFailureDetected()
	{
		return _relayFailureDetected;
	}

	public void setRelayFailureDetected(boolean value)
	{
		_relayFailureDetected = value;
	}

	public boolean getNewOfferReceived()
	{
		return _newOfferReceived;
	}

	public void setNewOfferReceived(boolean value)
	{
		_newOfferReceived = value;
	}

	/**
	 * Converts this LinkDownArgs object to JSON.
	 */
	public String toJson()
	{
		return Serializer.serializeLinkDownArgs(this);
	}
}
