package fm.icelink;

/**
 * The candidate attribute (RFC 5245 section 15.1):
 * "candidate:foundation component-id transport priority address port typ type [raddr address]
 * [rport port] *(name value)". Extension name-value pairs are kept as text.
 */
public class SDPCandidateAttribute extends SDPAttribute
{
    private String _foundation;
    private int _componentId;
    private String _protocol = "udp";
    private long _priority;
    private String _connectionAddress;
    private int _port;
    private String _candidateType;
    private String _relatedAddress;
    private int _relatedPort;
    private String _extensions;

    public SDPCandidateAttribute(String foundation, int componentId, long priority, String connectionAddress, int port, String candidateType, String relatedAddress, int relatedPort)
    {
        super("candidate");
        _foundation = foundation;
        _componentId = componentId;
        _priority = priority;
        _connectionAddress = connectionAddress;
        _port = port;
        _candidateType = candidateType;
        _relatedAddress = relatedAddress;
        _relatedPort = relatedPort;
    }

    static SDPCandidateAttribute fromValue(String value)
    {
        String[] parts = value.trim().split(" +");
        SDPCandidateAttribute attribute = new SDPCandidateAttribute(parts[0], Integer.parseInt(parts[1]), Long.parseLong(parts[3]), parts[4], Integer.parseInt(parts[5]), null, null, 0);
        attribute._protocol = parts[2];
        StringBuilder extensions = new StringBuilder();
        for (int i = 6; i + 1 < parts.length; i += 2)
        {
            if (parts[i].equals("typ"))
            {
                attribute._candidateType = parts[i + 1];
            }
            else if (parts[i].equals("raddr"))
            {
                attribute._relatedAddress = parts[i + 1];
            }
            else if (parts[i].equals("rport"))
            {
                attribute._relatedPort = Integer.parseInt(parts[i + 1]);
            }
            else
            {
                extensions.append(' ').append(parts[i]).append(' ').append(parts[i + 1]);
            }
        }
        if (extensions.length() > 0)
        {
            attribute._extensions = extensions.substring(1);
        }
        return attribute;
    }

    @Override
    public String getValue()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(_foundation).append(' ').append(_componentId).append(' ').append(_protocol).append(' ').append(_priority)
            .append(' ').append(_connectionAddress).append(' ').append(_port).append(" typ ").append(_candidateType);
        if (_relatedAddress != null)
        {
            sb.append(" raddr ").append(_relatedAddress).append(" rport ").append(_relatedPort);
        }
        if (_extensions != null)
        {
            sb.append(' ').append(_extensions);
        }
        return sb.toString();
    }

    public String getCandidateType() { return _candidateType; }

    public int getComponentId() { return _componentId; }

    public String getConnectionAddress() { return _connectionAddress; }

    public int getPort() { return _port; }

    public long getPriority() { return _priority; }

    public String getProtocol() { return _protocol; }

    public String getRelatedAddress() { return _relatedAddress; }

    public int getRelatedPort() { return _relatedPort; }
}
