package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.util.Log;

/**
 * Used to interact with the logger. By default debug messages are not logged.
 */
public final class Logger {
    /**
     * Volatile so that a change made on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean enabled = true;
    private static volatile boolean debug = false;

    /**
     * Sets the boolean to show or not show debug.
     *
     * @param debug a boolean to set if it should show debug info.
     */
    public static void setDebug(final boolean debug) {
        Logger.debug = debug;
    }

    /**
     * Prints a log with a debug message.
     *
     * @param message The string that displays text logs
     * @param args    A list of arguments that are optionally applied to the log.
     */
    public static void debug(String message, Object... args) {
        if (debug) {
            log(Log.DEBUG, null, message, args);
        }
    }

    /**
     * Prints a log with an info message.
     *
     * @param message The string that displays text logs
     * @param args    A list of arguments that are optionally applied to the log.
     */
    public static void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    /**
     * Prints a log with a warning message.
     *
     * @param message The string that displays text logs
     * @param args    A list of arguments that are optionally applied to the log.
     */
    public static void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    /**
     * Prints a log with an exception message.
     *
     * @param exception The throwable whose message and stack trace are logged
     */
    public static void exception(Throwable exception) {
        log(Log.ERROR, exception, null);
    }

    /**
     * Prints a log with an error message.
     *
     * @param message The string that displays text logs
     * @param args    A list of arguments that are optionally applied to the log.
     */
    public static void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    /**
     * Builds one line of text and writes it under ImageLoader.TAG. If there is an exception, its
     * stack trace goes on the lines after the message.
     */
    private static void log(int priority, Throwable exception, String message, Object... args) {
        if (!enabled) return;

        // The message is formatted only when args are given. With no args, a message holding a
        // literal "%" is printed unchanged.
        String toSend = args.length > 0 ? String.format(message, args) : message;
        if (exception != null) {
            // exception() passes a null message, so the exception's own message is used as the
            // first line.
            if (message == null) {
                toSend = String.format("%1$s\n%2$s", exception.getMessage(), Log.getStackTraceString(exception));
            } else {
                toSend = String.format("%1$s\n%2$s", toSend, Log.getStackTraceString(exception));
            }
        }
        Log.println(priority, ImageLoader.TAG, toSend);
    }
}
