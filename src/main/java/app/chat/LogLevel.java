package app.chat;

/**
 * Level of a log message; a logger writes the messages at or above its own level.
 */
public enum LogLevel {
	Trace(0),
	Debug(1),
	Info(2),
	Warn(3),
	Error(4),
	Fatal(5);

	private final int value;

	LogLevel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The level with the given value, or null. */
	public static LogLevel fromValue(int value) {
		for (LogLevel level : values()) {
			if (level.value == value) {
				return level;
			}
		}
		return null;
	}
}
