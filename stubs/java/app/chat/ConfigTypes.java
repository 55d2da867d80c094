// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** Container configuration values. */
public class ConfigTypes {
    /** Extra configuration sent with a container load. */
    public static class AuxConfig {
        String config;

        public AuxConfig() {
        }
    }
}
