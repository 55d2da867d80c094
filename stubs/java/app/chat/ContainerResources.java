// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** The resources of a Tag Manager container. */
public class ContainerResources {
    /** A container's tags, rules and macros; this stand-in holds none. */
    public static class ContainerDefinition {
    }
}
