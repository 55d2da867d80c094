// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** Says whether a network load may start now. */
public interface ConnectivityChecker {
    boolean isReady();
}
