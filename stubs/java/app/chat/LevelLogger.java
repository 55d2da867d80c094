// Stand-in for the logger interface of the library that the app.chat copy LogcatLogger comes from
// (that library is not served); only the members LogcatLogger uses. Its LogLevel is its own, not
// the base runtime's app.chat.LogLevel.
package app.chat;

/** A logger with a level below which messages are dropped. */
public interface LevelLogger {
    /** Levels in rising order. */
    enum LogLevel {
        VERBOSE,
        INFO,
        WARNING,
        ERROR
    }

    void verbose(String msg);

    void info(String msg);

    void warning(String msg);

    void error(String msg);

    void setLogLevel(LogLevel level);

    LogLevel getLogLevel();
}
