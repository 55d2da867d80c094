// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** The ids of the Tag Manager macros. */
public enum FunctionType {
    CONTAINER_VERSION,
    CONTAINS,
    CUSTOM_VAR,
    OS_VERSION,
    RUNTIME_VERSION
}
