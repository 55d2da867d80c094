package fm.icelink;

/**
 * The ssrc attribute (RFC 5576 section 4.1): "ssrc:ssrc-id attribute[:value]", a source-level
 * attribute such as the cname of an RTP source.
 */
public class SDPSsrcAttribute extends SDPAttribute
{
    private long _synchronizationSource;
    private String _attributeName;
    private String _attributeValue;

    public SDPSsrcAttribute(long synchronizationSource, String attributeName, String attributeValue)
    {
        super("ssrc");
        _synchronizationSource = synchronizationSource;
        _attributeName = attributeName;
        _attributeValue = attributeValue;
    }

    static SDPSsrcAttribute fromValue(String value)
    {
        String[] parts = value.trim().split(" ", 2);
        String attribute = parts.length > 1 ? parts[1] : "";
        int colon = attribute.indexOf(':');
        return new SDPSsrcAttribute(Long.parseLong(parts[0]), colon < 0 ? attribute : attribute.substring(0, colon), colon < 0 ? null : attribute.substring(colon + 1));
    }

    @Override
    public String getValue()
    {
        String value = _synchronizationSource + " " + _attributeName;
        return _attributeValue == null ? value : value + ":" + _attributeValue;
    }

    public String getAttributeName() { return _attributeName; }

    public String getAttributeValue() { return _attributeValue; }

    public long getSynchronizationSource() { return _synchronizationSource; }
}
