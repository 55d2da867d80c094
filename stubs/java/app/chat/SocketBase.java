// Stand-in for the socket library that the orphaned app.chat copy ReconnectingSocket comes from (that
// library is not in the tree or served); only the members ReconnectingSocket uses.
package app.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A socket that starts (onStart) again some time after it was lost. */
public abstract class SocketBase {
    protected final Context context;
    protected final SocketConnector.Listener listener;
    protected final WebMessage initialMessage;
    protected final Callbacks.Listener callbackListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected SocketBase(Context context, SocketConnector.Listener listener, WebMessage initialMessage,
            Callbacks.Listener callbackListener) {
        this.context = context;
        this.listener = listener;
        this.initialMessage = initialMessage;
        this.callbackListener = callbackListener;
    }

    /** Starts the connection. */
    protected void onStart() {
    }

    /** Called when the connection was lost and may be tried again after millis. */
    protected abstract void retryAfter(long millis) throws Protocol.ProtocolError;

    /** Starts the connection again after millis. */
    protected void scheduleReconnect(long millis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onStart();
            }
        }, millis);
    }
}
