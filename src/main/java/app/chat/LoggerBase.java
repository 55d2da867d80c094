package app.chat;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of a log provider that LogDispatcher writes to. A provider takes the messages at or above its level.
 */
public abstract class LoggerBase {

	private LogLevel level = LogLevel.Info;

	public LoggerBase() {
	}

	public LogLevel getLevel() {
		return level;
	}

	public void setLevel(LogLevel level) {
		this.level = level;
	}

	public boolean isEnabled(LogLevel level) {
		return level.getValue() >= this.level.getValue();
	}

	/** "[LEVEL]", after the local time when includeTimestamp is set. */
	protected String getPrefix(LogLevel level, boolean includeTimestamp) {
		String prefix = "[" + level.name().toUpperCase() + "]";
		if (includeTimestamp) {
			prefix = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + prefix;
		}
		return prefix;
	}

	protected abstract void log(LogLevel level, String message);

	protected abstract void log(LogLevel level, String message, Exception e);

	public abstract void writeLine(String line);
}
