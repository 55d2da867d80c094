package fm.icelink;

import app.chat.ByteArrays;

/**
 * A DER-encoded X.509 certificate, as Certificate.toX509 gives it, with its SDP fingerprint.
 */
public class X509Certificate
{
    private byte[] _bytes;

    public X509Certificate(byte[] bytes)
    {
        _bytes = bytes;
    }

    /**
     * The SHA-256 hash of the DER bytes as upper-case hex pairs joined by colons, the form of the
     * SDP fingerprint attribute (RFC 4572 section 5).
     */
    public String getSha256FingerprintString()
    {
        String hex = ByteArrays.toHex(Crypto.getSha256Hash(_bytes)).toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2)
        {
            if (i > 0)
            {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
