package fm.icelink;

/**
 * The max-message-size attribute (RFC 8841 section 6): the largest SCTP message the peer takes.
 */
public class SDPSctpMaxMessageSizeAttribute extends SDPAttribute
{
    private long _maxMessageSize;

    public SDPSctpMaxMessageSizeAttribute(long maxMessageSize)
    {
        super("max-message-size");
        _maxMessageSize = maxMessageSize;
    }

    public long getMaxMessageSize()
    {
        return _maxMessageSize;
    }

    @Override
    public String getValue()
    {
        return Long.toString(_maxMessageSize);
    }
}
