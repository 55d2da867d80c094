package fm.icelink;

/**
 * The recvonly direction attribute (RFC 4566 section 6).
 */
public class SDPReceiveOnlyAttribute extends SDPAttribute
{
    public SDPReceiveOnlyAttribute()
    {
        super("recvonly");
    }
}
