package fm.icelink;

/**
 * The values of the setup attribute (RFC 4145 section 4).
 */
public class SDPSetup
{
    public static String getActive() { return "active"; }

    public static String getPassive() { return "passive"; }

    public static String getActPass() { return "actpass"; }
}
