package fm.icelink;

/**
 * The sendrecv direction attribute (RFC 4566 section 6).
 */
public class SDPSendReceiveAttribute extends SDPAttribute
{
    public SDPSendReceiveAttribute()
    {
        super("sendrecv");
    }
}
