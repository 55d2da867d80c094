package fm.icelink;

/**
 * The rtcp-fb attribute (RFC 4585 section 4.2): "rtcp-fb:payload-type type [subtype]", where the
 * payload type may be "*".
 */
public class SDPRtcpFeedbackAttribute extends SDPAttribute
{
    private String _payloadType;
    private String _type;
    private String _subtype;

    public SDPRtcpFeedbackAttribute(int payloadType, String type, String subtype)
    {
        this(Integer.toString(payloadType), type, subtype);
    }

    private SDPRtcpFeedbackAttribute(String payloadType, String type, String subtype)
    {
        super("rtcp-fb");
        _payloadType = payloadType;
        _type = type;
        _subtype = subtype;
    }

    static SDPRtcpFeedbackAttribute fromValue(String value)
    {
        String[] parts = value.trim().split(" +", 3);
        return new SDPRtcpFeedbackAttribute(parts[0], parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : null);
    }

    @Override
    public String getValue()
    {
        String value = _type == null ? _payloadType : _payloadType + " " + _type;
        return _subtype == null ? value : value + " " + _subtype;
    }
}
