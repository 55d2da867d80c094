// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** Passes the logger client's connection events on to a PlayLogger callback. */
public class CallbackAdapter {
    private final PlayLogger.Callback callback;

    public CallbackAdapter(PlayLogger.Callback callback) {
        this.callback = callback;
    }
}
