/*
 * Receives debug, error and info log messages.
 */
package app.chat;

public interface LogListener {
    void onDebugMessageLogged(String message);

    void onErrorMessageLogged(String message);

    void onInfoMessageLogged(String message);
}
