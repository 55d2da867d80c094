package fm.icelink;

/**
 * The setup attribute (RFC 4145 section 4, RFC 5763 section 5): which side opens the DTLS
 * connection. See SDPSetup for the values.
 */
public class SDPSetupAttribute extends SDPAttribute
{
    private String _setup;

    public SDPSetupAttribute(String setup)
    {
        super("setup");
        _setup = setup;
    }

    public String getSetup()
    {
        return _setup;
    }

    @Override
    public String getValue()
    {
        return _setup;
    }
}
