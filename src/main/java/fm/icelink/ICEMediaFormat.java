package fm.icelink;

/**
 * One RTP format of a media stream, as in an SDP rtpmap: payload type, encoding name, clock rate
 * and optional encoding parameters (for example the channel count).
 */
public class ICEMediaFormat
{
	private int _rtpPayloadType;
	private String _encodingName;
	private int _clockRate;
	private String _encodingParameters;

	public ICEMediaFormat(int rtpPayloadType, String encodingName, int clockRate, String encodingParameters)
	{
		_rtpPayloadType = rtpPayloadType;
		_encodingName = encodingName;
		_clockRate = clockRate;
		_encodingParameters = encodingParameters;
	}

	public int getRtpPayloadType()
	{
		return _rtpPayloadType;
	}

	public String getEncodingName()
	{
		return _encodingName;
	}

	public int getClockRate()
	{
		return _clockRate;
	}

	public String getEncodingParameters()
	{
		return _encodingParameters;
	}
}
