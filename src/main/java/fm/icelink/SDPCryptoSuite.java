package fm.icelink;

/**
 * The SDES crypto suites (RFC 4568 section 6.2) and the encryption modes they stand for. The two
 * NULL suites are the names of the SRTP_NULL_HMAC_SHA1 profiles (RFC 5764 section 4.1.2).
 */
public class SDPCryptoSuite
{
    public static String getAESCM128HMACSHA180() { return "AES_CM_128_HMAC_SHA1_80"; }

    public static String getAESCM128HMACSHA132() { return "AES_CM_128_HMAC_SHA1_32"; }

    public static String getNULLHMACSHA180() { return "NULL_HMAC_SHA1_80"; }

    public static String getNULLHMACSHA132() { return "NULL_HMAC_SHA1_32"; }

    /**
     * The suite of an encryption mode, or null for a mode without one (Null).
     */
    public static String getCryptoSuite(EncryptionMode encryptionMode)
    {
        if (encryptionMode == EncryptionMode.Default) return getAESCM128HMACSHA180();
        if (encryptionMode == EncryptionMode.Aes128Weak) return getAESCM128HMACSHA132();
        if (encryptionMode == EncryptionMode.NullStrong) return getNULLHMACSHA180();
        if (encryptionMode == EncryptionMode.NullWeak) return getNULLHMACSHA132();
        return null;
    }

    /**
     * The encryption mode of a suite, or null for an unknown suite.
     */
    public static EncryptionMode getEncryptionMode(String cryptoSuite)
    {
        if (getAESCM128HMACSHA180().equals(cryptoSuite)) return EncryptionMode.Default;
        if (getAESCM128HMACSHA132().equals(cryptoSuite)) return EncryptionMode.Aes128Weak;
        if (getNULLHMACSHA180().equals(cryptoSuite)) return EncryptionMode.NullStrong;
        if (getNULLHMACSHA132().equals(cryptoSuite)) return EncryptionMode.NullWeak;
        return null;
    }
}
