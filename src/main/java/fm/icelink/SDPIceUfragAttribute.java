package fm.icelink;

import java.security.SecureRandom;

/**
 * The ice-ufrag attribute (RFC 5245 section 15.4): the ICE username fragment.
 */
public class SDPIceUfragAttribute extends SDPAttribute
{
    private static final String _iceChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final SecureRandom _random = new SecureRandom();

    private String _ufrag;

    public SDPIceUfragAttribute(String ufrag)
    {
        super("ice-ufrag");
        _ufrag = ufrag;
    }

    /**
     * Random ice-chars (RFC 5245 section 15.1).
     */
    static String generateIceChars(int length)
    {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
        {
            sb.append(_iceChars.charAt(_random.nextInt(_iceChars.length())));
        }
        return sb.toString();
    }

    /**
     * A random username fragment of 8 ice-chars (at least 4 are required).
     */
    public static String generateUfrag()
    {
        return generateIceChars(8);
    }

    public String getUfrag()
    {
        return _ufrag;
    }

    @Override
    public String getValue()
    {
        return _ufrag;
    }
}
