package app.chat;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logging facade: each message goes to every registered provider whose level lets it through.
 * Messages with a String[] take "{0}" arguments (Strings.format). With no provider nothing is
 * written.
 */
public final class LogDispatcher {

	private static final CopyOnWriteArrayList<LoggerBase> loggers = new CopyOnWriteArrayList<LoggerBase>();

	private LogDispatcher() {
	}

	public static void addLogger(LoggerBase logger) {
		loggers.add(logger);
	}

	public static void removeLogger(LoggerBase logger) {
		loggers.remove(logger);
	}

	/** Makes provider the only provider. */
	public static void setProvider(LoggerBase provider) {
		loggers.clear();
		if (provider != null) {
			loggers.add(provider);
		}
	}

	public static boolean isEnabled() {
		return !loggers.isEmpty();
	}

	public static boolean isEnabled(LogLevel level) {
		for (LoggerBase logger : loggers) {
			if (logger.isEnabled(level)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTraceEnabled() {
		return isEnabled(LogLevel.Trace);
	}

	public static boolean isDebugEnabled() {
		return isEnabled(LogLevel.Debug);
	}

	public static boolean isInfoEnabled() {
		return isEnabled(LogLevel.Info);
	}

	public static boolean isWarnEnabled() {
		return isEnabled(LogLevel.Warn);
	}

	public static boolean isErrorEnabled() {
		return isEnabled(LogLevel.Error);
	}

	public static void write(LogLevel level, String message, Exception ex) {
		for (LoggerBase logger : loggers) {
			if (logger.isEnabled(level)) {
				if (ex == null) {
					logger.log(level, message);
				} else {
					logger.log(level, message, ex);
				}
			}
		}
	}

	public static void trace(String message) {
		write(LogLevel.Trace, message, null);
	}

	public static void trace(String message, Exception ex) {
		write(LogLevel.Trace, message, ex);
	}

	public static void trace(String format, String... args) {
		write(LogLevel.Trace, Strings.format(format, (Object[]) args), null);
	}

	public static void debug(String message) {
		write(LogLevel.Debug, message, null);
	}

	public static void debug(String message, Exception ex) {
		write(LogLevel.Debug, message, ex);
	}

	public static void debug(String format, String... args) {
		write(LogLevel.Debug, Strings.format(format, (Object[]) args), null);
	}

	public static void info(String message) {
		write(LogLevel.Info, message, null);
	}

	public static void info(String message, Exception ex) {
		write(LogLevel.Info, message, ex);
	}

	public static void info(String format, String... args) {
		write(LogLevel.Info, Strings.format(format, (Object[]) args), null);
	}

	public static void warn(String message) {
		write(LogLevel.Warn, message, null);
	}

	public static void warn(String message, Exception ex) {
		write(LogLevel.Warn, message, ex);
	}

	public static void warn(String format, String... args) {
		write(LogLevel.Warn, Strings.format(format, (Object[]) args), null);
	}

	public static void error(String message) {
		write(LogLevel.Error, message, null);
	}

	public static void error(String message, Exception ex) {
		write(LogLevel.Error, message, ex);
	}

	public static void error(String format, String... args) {
		write(LogLevel.Error, Strings.format(format, (Object[]) args), null);
	}

	public static void fatal(String message) {
		write(LogLevel.Fatal, message, null);
	}

	public static void fatal(String message, Exception ex) {
		write(LogLevel.Fatal, message, ex);
	}
}
