// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** Waits for a result, applies it, refreshes and leaves its busy state. */
public abstract class ResultHost {
    boolean resultReceived;

    abstract void applyResult(ResultData result);

    abstract void update();

    abstract void setBusy(boolean busy);
}
