package fm.icelink;

import java.util.ArrayList;

/**
 * A media description (RFC 4566 section 5): the m= line, an optional c= line and the media
 * attributes. The other lines a media description may hold (i=, b=, k=) are kept as text.
 */
public class SDPMediaDescription
{
    private SDPMedia _media;
    private SDPConnectionData _connectionData;
    private ArrayList<SDPAttribute> _mediaAttributes = new ArrayList<SDPAttribute>();
    private ArrayList<String> _otherLines = new ArrayList<String>();

    public SDPMediaDescription(SDPMedia media)
    {
        _media = media;
    }

    public void addMediaAttribute(SDPAttribute attribute)
    {
        _mediaAttributes.add(attribute);
    }

    /**
     * A copy of the media attributes, so callers may add attributes while they walk it.
     */
    public SDPAttribute[] getMediaAttributes()
    {
        return _mediaAttributes.toArray(new SDPAttribute[0]);
    }

    public SDPConnectionData getConnectionData() { return _connectionData; }

    public SDPMedia getMedia() { return _media; }

    public void setConnectionData(SDPConnectionData value) { _connectionData = value; }

    /**
     * Keeps a line this class has no field for, with its "x=" prefix.
     */
    void addOtherLine(String line)
    {
        _otherLines.add(line);
    }

    /**
     * The lines in the order RFC 4566 gives: m, i, c, b, k, a.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("m=").append(_media.toString()).append("\r\n");
        SDPMessage.appendLines(sb, _otherLines, 'i');
        if (_connectionData != null)
        {
            sb.append("c=").append(_connectionData.toString()).append("\r\n");
        }
        SDPMessage.appendLines(sb, _otherLines, 'b');
        SDPMessage.appendLines(sb, _otherLines, 'k');
        for (SDPAttribute attribute : _mediaAttributes)
        {
            sb.append("a=").append(attribute.toString()).append("\r\n");
        }
        return sb.toString();
    }
}
