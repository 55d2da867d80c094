package fm.icelink;

/**
 * The fingerprint attribute (RFC 4572 section 5): "fingerprint:hash-function fingerprint", the
 * fingerprint in upper-case hex pairs separated by colons.
 */
public class SDPFingerprintAttribute extends SDPAttribute
{
    private String _hashFunction;
    private String _fingerprint;

    public SDPFingerprintAttribute(String hashFunction, String fingerprint)
    {
        super("fingerprint");
        _hashFunction = hashFunction;
        _fingerprint = fingerprint;
    }

    static SDPFingerprintAttribute fromValue(String value)
    {
        String[] parts = value.trim().split(" +", 2);
        return new SDPFingerprintAttribute(parts[0], parts.length > 1 ? parts[1] : null);
    }

    @Override
    public String getValue()
    {
        return _hashFunction + " " + _fingerprint;
    }

    public String getFingerprint() { return _fingerprint; }

    public String getHashFunction() { return _hashFunction; }
}
