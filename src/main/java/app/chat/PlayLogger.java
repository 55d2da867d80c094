/*
 * Wraps a PlayLoggerClient that sends log events. The constructor captures the app's package name
 * and version code once in a PlayLoggerContext, and every logEvent sends a new LogEvent together
 * with that shared context. connect and disconnect forward to the client, which runs on the main
 * looper and reaches the caller's Callback through a CallbackAdapter.
 */
package app.chat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.internal.zze;
import com.google.android.gms.playlog.internal.LogEvent;
import com.google.android.gms.playlog.internal.PlayLoggerContext;

@Deprecated
public class PlayLogger {
    private PlayLoggerContext loggerContext;
    private final PlayLoggerClient logger;

    public interface Callback {
        void onResult(PendingIntent pendingIntent);

        void onConnected();

        void onDisconnected();
    }

    public PlayLogger(Context context, int logSource, String uploadAccount, String loggingId, Callback callback, boolean logAndroidId, String clientApplicationId) {
        String packageName = context.getPackageName();
        // Stays 0 if the package lookup fails, because that failure is only logged, never thrown.
        int packageVersionCode = 0;
        try {
            packageVersionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.wtf("PlayLogger", "This can't happen.");
        }
        this.loggerContext = new PlayLoggerContext(packageName, packageVersionCode, logSource, uploadAccount, loggingId, logAndroidId);
        this.logger = new PlayLoggerClient(context, context.getMainLooper(), new CallbackAdapter(callback), new zze(null, null, null, 49, null, packageName, clientApplicationId, null));
    }

    public void connect() {
        this.logger.connect();
    }

    public void logEvent(long eventTime, String sourceName, byte[] data, String... testCodes) {
        this.logger.log(this.loggerContext, new LogEvent(eventTime, sourceName, data, testCodes));
    }

    /**
     * Stamps the event with the current wall-clock time in milliseconds and delegates to the timed
     * overload.
     */
    public void logEvent(String sourceName, byte[] data, String... testCodes) {
        logEvent(System.currentTimeMillis(), sourceName, data, testCodes);
    }

    public void disconnect() {
        this.logger.disconnect();
    }
}
