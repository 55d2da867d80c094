package app.chat;

import android.util.Log;

/**
 * Utility class for logging to Android's log.
 */
class LogcatLogger implements LevelLogger {
    private LogLevel level = LogLevel.INFO;

    @Override
    public void verbose(String msg) {
        if (level.ordinal() <= LogLevel.VERBOSE.ordinal()) {
            Log.v("", format(msg));
        }
    }

    @Override
    public void info(String msg) {
        if (level.ordinal() <= LogLevel.INFO.ordinal()) {
            Log.i("", format(msg));
        }
    }

    @Override
    public void warning(String msg) {
        if (level.ordinal() <= LogLevel.WARNING.ordinal()) {
            Log.w("", format(msg));
        }
    }

    @Override
    public void error(String msg) {
        if (level.ordinal() <= LogLevel.ERROR.ordinal()) {
            Log.e("", format(msg));
        }
    }

    @Override
    public void setLogLevel(LogLevel level) {
        this.level = level;
    }

    @Override
    public LogLevel getLogLevel() {
        return level;
    }

    private String format(String msg) {
        return Thread.currentThread() + ": " + msg;
    }
}
