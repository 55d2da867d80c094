package fm.icelink;

/**
 * The ice-pwd attribute (RFC 5245 section 15.4): the ICE password.
 */
public class SDPIcePasswordAttribute extends SDPAttribute
{
    private String _password;

    public SDPIcePasswordAttribute(String password)
    {
        super("ice-pwd");
        _password = password;
    }

    /**
     * A random password of 24 ice-chars (at least 22 are required) that differs from the given
     * username fragment.
     */
    public static String generatePassword(String ufrag)
    {
        String password;
        do
        {
            password = SDPIceUfragAttribute.generateIceChars(24);
        }
        while (password.equals(ufrag));
        return password;
    }

    public String getPassword()
    {
        return _password;
    }

    @Override
    public String getValue()
    {
        return _password;
    }
}
