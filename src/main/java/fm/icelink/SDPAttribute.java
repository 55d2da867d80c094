package fm.icelink;

/**
 * An SDP attribute line (RFC 4566 section 5.13): "a=name" or "a=name:value". toString gives the
 * text after "a=". Attributes with no class of their own are kept as plain SDPAttribute
 * instances, so that they survive a parse and toString unchanged.
 */
public class SDPAttribute
{
    private String _name;
    private String _value;

    protected SDPAttribute(String name)
    {
        _name = name;
    }

    protected SDPAttribute(String name, String value)
    {
        _name = name;
        _value = value;
    }

    /**
     * The attribute name, the part before the first colon.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * The text after the first colon, or null for a property attribute. Subclasses build it from
     * their fields.
     */
    public String getValue()
    {
        return _value;
    }

    @Override
    public String toString()
    {
        String value = getValue();
        return value == null ? getName() : getName() + ":" + value;
    }

    /**
     * Parses an attribute from its text, with or without the leading "a=".
     */
    public static SDPAttribute parse(String s)
    {
        s = s.trim();
        if (s.startsWith("a="))
        {
            s = s.substring(2);
        }
        int colon = s.indexOf(':');
        String name = colon < 0 ? s : s.substring(0, colon);
        String value = colon < 0 ? null : s.substring(colon + 1);

        if (value == null)
        {
            if (name.equals("rtcp-mux")) return new SDPRtcpMuxAttribute();
            if (name.equals("sendrecv")) return new SDPSendReceiveAttribute();
            if (name.equals("sendonly")) return new SDPSendOnlyAttribute();
            if (name.equals("recvonly")) return new SDPReceiveOnlyAttribute();
            if (name.equals("inactive")) return new SDPInactiveAttribute();
        }
        else
        {
            if (name.equals("candidate")) return SDPCandidateAttribute.fromValue(value);
            if (name.equals("crypto")) return SDPCryptoAttribute.fromValue(value);
            if (name.equals("fingerprint")) return SDPFingerprintAttribute.fromValue(value);
            if (name.equals("ice-ufrag")) return new SDPIceUfragAttribute(value);
            if (name.equals("ice-pwd")) return new SDPIcePasswordAttribute(value);
            if (name.equals("setup")) return new SDPSetupAttribute(value);
            if (name.equals("rtpmap")) return SDPRtpMapAttribute.fromValue(value);
            if (name.equals("rtcp")) return SDPRtcpAttribute.fromValue(value);
            if (name.equals("rtcp-fb")) return SDPRtcpFeedbackAttribute.fromValue(value);
            if (name.equals("sctpmap")) return SDPSctpMapAttribute.fromValue(value);
            if (name.equals("sctp-port")) return new SDPSctpPortAttribute(Integer.parseInt(value.trim()));
            if (name.equals("max-message-size")) return new SDPSctpMaxMessageSizeAttribute(Long.parseLong(value.trim()));
            if (name.equals("ssrc")) return SDPSsrcAttribute.fromValue(value);
        }
        return new SDPAttribute(name, value);
    }
}
