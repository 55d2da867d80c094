package fm.icelink;

/**
 * The rtpmap attribute (RFC 4566 section 6): "rtpmap:payload-type encoding-name/clock-rate
 * [/encoding-parameters]".
 */
public class SDPRtpMapAttribute extends SDPAttribute
{
    private int _payloadType;
    private String _encodingName;
    private int _clockRate;
    private String _encodingParameters;

    public SDPRtpMapAttribute(int payloadType, String encodingName, int clockRate, String encodingParameters)
    {
        super("rtpmap");
        _payloadType = payloadType;
        _encodingName = encodingName;
        _clockRate = clockRate;
        _encodingParameters = encodingParameters;
    }

    static SDPRtpMapAttribute fromValue(String value)
    {
        String[] parts = value.trim().split(" +", 2);
        String[] encoding = parts[1].split("/", 3);
        return new SDPRtpMapAttribute(Integer.parseInt(parts[0]), encoding[0], Integer.parseInt(encoding[1]), encoding.length > 2 ? encoding[2] : null);
    }

    @Override
    public String getValue()
    {
        String value = _payloadType + " " + _encodingName + "/" + _clockRate;
        return _encodingParameters == null || _encodingParameters.length() == 0 ? value : value + "/" + _encodingParameters;
    }

    public int getClockRate() { return _clockRate; }

    public String getEncodingName() { return _encodingName; }

    public String getEncodingParameters() { return _encodingParameters; }

    public int getPayloadType() { return _payloadType; }
}
