// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** The parameter keys of the Tag Manager macros. */
public enum Param {
    ARG0,
    ARG1,
    DEFAULT_VALUE,
    NAME
}
