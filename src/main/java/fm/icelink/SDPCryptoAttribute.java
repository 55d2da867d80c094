package fm.icelink;

import java.util.Base64;

import app.chat.ByteArrays;

/**
 * The crypto attribute of SDES (RFC 4568 section 9.1): "crypto:tag crypto-suite key-params
 * [session-params]". The key and salt are read from the first "inline:" key parameter, whose
 * base64 text holds the 16-byte master key followed by the 14-byte master salt.
 */
public class SDPCryptoAttribute extends SDPAttribute
{
    private static final int _keyLength = 16;

    private int _tag;
    private String _cryptoSuite;
    private String _keyParams;
    private String _sessionParams;
    private byte[] _key;
    private byte[] _salt;

    public SDPCryptoAttribute(int tag, String cryptoSuite)
    {
        super("crypto");
        _tag = tag;
        _cryptoSuite = cryptoSuite;
    }

    static SDPCryptoAttribute fromValue(String value)
    {
        String[] parts = value.trim().split(" +", 4);
        SDPCryptoAttribute attribute = new SDPCryptoAttribute(Integer.parseInt(parts[0]), parts[1]);
        attribute._keyParams = parts[2];
        attribute._sessionParams = parts.length > 3 ? parts[3] : null;

        String keyParam = parts[2].split(";")[0];
        if (keyParam.startsWith("inline:"))
        {
            // The key and salt come before any "|lifetime" or "|MKI:length".
            byte[] keySalt = Base64.getDecoder().decode(keyParam.substring(7).split("\\|")[0]);
            attribute._key = ByteArrays.copyRange(keySalt, 0, _keyLength);
            attribute._salt = ByteArrays.copyFrom(keySalt, _keyLength);
        }
        return attribute;
    }

    /**
     * Sets the master key and salt and the inline key parameter that carries them.
     */
    public SDPCryptoAttribute setKeySalt(byte[] key, byte[] salt)
    {
        _key = key;
        _salt = salt;
        byte[] keySalt = new byte[key.length + salt.length];
        ByteArrays.copy(key, 0, keySalt, 0, key.length);
        ByteArrays.copy(salt, 0, keySalt, key.length, salt.length);
        _keyParams = "inline:" + Base64.getEncoder().encodeToString(keySalt);
        return this;
    }

    @Override
    public String getValue()
    {
        String value = _tag + " " + _cryptoSuite + " " + _keyParams;
        return _sessionParams == null ? value : value + " " + _sessionParams;
    }

    public String getCryptoSuite() { return _cryptoSuite; }

    public byte[] getKey() { return _key; }

    public byte[] getSalt() { return _salt; }

    public int getTag() { return _tag; }

    public void setTag(int value) { _tag = value; }
}
