package fm.icelink;

/**
 * The sendonly direction attribute (RFC 4566 section 6).
 */
public class SDPSendOnlyAttribute extends SDPAttribute
{
    public SDPSendOnlyAttribute()
    {
        super("sendonly");
    }
}
