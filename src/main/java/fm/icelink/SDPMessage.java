package fm.icelink;

import java.util.ArrayList;

/**
 * A session description (RFC 4566 section 5): the session lines, the session attributes and the
 * media descriptions. The session lines this class has no field for (i=, u=, e=, p=, b=, t=, r=,
 * z=, k=) are kept as text; a new message has the timing "t=0 0".
 */
public class SDPMessage
{
    private String _version = "0";
    private SDPOrigin _origin;
    private String _sessionName;
    private SDPConnectionData _connectionData;
    private ArrayList<String> _otherLines = new ArrayList<String>();
    private ArrayList<SDPAttribute> _sessionAttributes = new ArrayList<SDPAttribute>();
    private ArrayList<SDPMediaDescription> _mediaDescriptions = new ArrayList<SDPMediaDescription>();

    public SDPMessage(SDPOrigin origin, String sessionName)
    {
        _origin = origin;
        _sessionName = sessionName;
        _otherLines.add("t=0 0");
    }

    private SDPMessage()
    {
    }

    /**
     * Parses a session description. Lines may end with CRLF or LF; empty lines are skipped.
     */
    public static SDPMessage parse(String s)
    {
        SDPMessage message = new SDPMessage();
        SDPMediaDescription mediaDescription = null;
        for (String line : s.split("\r?\n"))
        {
            if (line.length() < 2 || line.charAt(1) != '=')
            {
                continue;
            }
            char type = line.charAt(0);
            String value = line.substring(2);
            if (type == 'm')
            {
                mediaDescription = new SDPMediaDescription(SDPMedia.parse(value));
                message.addMediaDescription(mediaDescription);
            }
            else if (mediaDescription != null)
            {
                if (type == 'a')
                {
                    mediaDescription.addMediaAttribute(SDPAttribute.parse(value));
                }
                else if (type == 'c')
                {
                    mediaDescription.setConnectionData(SDPConnectionData.parse(value));
                }
                else
                {
                    mediaDescription.addOtherLine(line);
                }
            }
            else if (type == 'v')
            {
                message._version = value;
            }
            else if (type == 'o')
            {
                message._origin = SDPOrigin.parse(value);
            }
            else if (type == 's')
            {
                message._sessionName = value;
            }
            else if (type == 'c')
            {
                message._connectionData = SDPConnectionData.parse(value);
            }
            else if (type == 'a')
            {
                message.addSessionAttribute(SDPAttribute.parse(value));
            }
            else
            {
                message._otherLines.add(line);
            }
        }
        return message;
    }

    public void addMediaDescription(SDPMediaDescription mediaDescription)
    {
        _mediaDescriptions.add(mediaDescription);
    }

    void addSessionAttribute(SDPAttribute attribute)
    {
        _sessionAttributes.add(attribute);
    }

    public SDPMediaDescription[] getMediaDescriptions()
    {
        return _mediaDescriptions.toArray(new SDPMediaDescription[0]);
    }

    public SDPAttribute[] getSessionAttributes()
    {
        return _sessionAttributes.toArray(new SDPAttribute[0]);
    }

    /**
     * Appends the kept lines of one type; r= lines count as t= lines, since each belongs to the
     * t= line before it.
     */
    static void appendLines(StringBuilder sb, ArrayList<String> lines, char type)
    {
        for (String line : lines)
        {
            char lineType = line.charAt(0) == 'r' ? 't' : line.charAt(0);
            if (lineType == type)
            {
                sb.append(line).append("\r\n");
            }
        }
    }

    /**
     * The lines in the order RFC 4566 gives (v, o, s, i, u, e, p, c, b, t and r, z, k, a, then the
     * media descriptions), each ending with CRLF.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("v=").append(_version).append("\r\n");
        sb.append("o=").append(_origin.toString()).append("\r\n");
        sb.append("s=").append(_sessionName).append("\r\n");
        for (char type : new char[] { 'i', 'u', 'e', 'p' })
        {
            appendLines(sb, _otherLines, type);
        }
        if (_connectionData != null)
        {
            sb.append("c=").append(_connectionData.toString()).append("\r\n");
        }
        for (char type : new char[] { 'b', 't', 'z', 'k' })
        {
            appendLines(sb, _otherLines, type);
        }
        for (SDPAttribute attribute : _sessionAttributes)
        {
            sb.append("a=").append(attribute.toString()).append("\r\n");
        }
        for (SDPMediaDescription mediaDescription : _mediaDescriptions)
        {
            sb.append(mediaDescription.toString());
        }
        return sb.toString();
    }
}
