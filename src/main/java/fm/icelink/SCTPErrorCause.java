package fm.icelink;

/**
 * Base of the error causes an ERROR chunk carries: cause code, length and cause-specific
 * information (RFC 4960 section 3.3.10). getBytes gives the cause without trailing padding.
 */
abstract class SCTPErrorCause
{
    protected int _causeCode;

    public abstract byte[] getBytes();
}
