// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.zze;
import com.google.android.gms.playlog.internal.LogEvent;
import com.google.android.gms.playlog.internal.PlayLoggerContext;

/** Sends log events to the Play logger service. There is no such service here: events are dropped. */
public class PlayLoggerClient {
    private final Context context;
    private final Looper looper;
    private final CallbackAdapter callbacks;
    private final zze settings;

    public PlayLoggerClient(Context context, Looper looper, CallbackAdapter callbacks, zze settings) {
        this.context = context;
        this.looper = looper;
        this.callbacks = callbacks;
        this.settings = settings;
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public void log(PlayLoggerContext loggerContext, LogEvent event) {
    }
}
