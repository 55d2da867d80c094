package app.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tells the registered screens how the call's connection stands: onLoad when the media link to
 * the peer is up, onRetry when it goes down, onEmpty when the peer has left the call. Listeners
 * are held weakly (a screen registers on every start and never unregisters) and are called on
 * the main thread.
 */
public class StateNotifier {
    private static StateNotifier instance;

    private final Handler handler;
    private final Map<StateListener, Boolean> listeners = Collections.synchronizedMap(new WeakHashMap<StateListener, Boolean>());

    private StateNotifier(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public static synchronized StateNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new StateNotifier(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void register(StateListener listener) {
        listeners.put(listener, Boolean.TRUE);
    }

    void notifyLoad() {
        post(0);
    }

    void notifyEmpty() {
        post(1);
    }

    void notifyRetry() {
        post(2);
    }

    private void post(final int state) {
        final ArrayList<StateListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<StateListener>(listeners.keySet());
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : targets) {
                    if (state == 0) {
                        listener.onLoad();
                    } else if (state == 1) {
                        listener.onEmpty();
                    } else {
                        listener.onRetry();
                    }
                }
            }
        };
        if (Looper.myLooper() == handler.getLooper()) {
            run.run();
        } else {
            handler.post(run);
        }
    }
}
