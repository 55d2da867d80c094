package fm.icelink.webrtc;

/**
 * The platform the code runs on.
 */
public class Platform
{
    private static final boolean _android = System.getProperty("java.vm.name", "").toLowerCase().contains("dalvik")
        || System.getProperty("java.vendor", "").toLowerCase().contains("android");

    /**
     * True on an Android runtime (Dalvik or ART).
     */
    public static boolean isAndroid()
    {
        return _android;
    }
}
