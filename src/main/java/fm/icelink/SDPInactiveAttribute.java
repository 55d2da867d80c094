package fm.icelink;

/**
 * The inactive direction attribute (RFC 4566 section 6).
 */
public class SDPInactiveAttribute extends SDPAttribute
{
    public SDPInactiveAttribute()
    {
        super("inactive");
    }
}
