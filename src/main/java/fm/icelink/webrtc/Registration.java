package fm.icelink.webrtc;

/**
 * A codec registration: the encoding name and clock rate it is offered under, its static payload
 * type, and whether it is offered ahead of the others.
 */
abstract class Registration
{
	private String _encodingName;
	private int _clockRate;
	private boolean _preferred;
	private int _staticPayloadType;

	public String getEncodingName()
	{
		return _encodingName;
	}

	public void setEncodingName(String value)
	{
		_encodingName = value;
	}

	public int getClockRate()
	{
		return _clockRate;
	}

	public void setClockRate(int value)
	{
		_clockRate = value;
	}

	public boolean getPreferred()
	{
		return _preferred;
	}

	public void setPreferred(boolean value)
	{
		_preferred = value;
	}

	public int getStaticPayloadType()
	{
		return _staticPayloadType;
	}

	public void setStaticPayloadType(int value)
	{
		_staticPayloadType = value;
	}
}
