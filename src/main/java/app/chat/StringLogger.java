/*
 * Stores written lines in an in-memory buffer and passes each one to an optional listener. Both
 * log overloads end in writeLine; writeLine and setListener share one lock, so each line is either
 * replayed to a new listener or delivered live, not both.
 */
package app.chat;

/**
 * Logs text to a StringBuilder.
 */
public class StringLogger extends LoggerBase
{
	private StringBuilder buffer = new StringBuilder();
	private Object lock = new Object();
	private ConsumerChain<String> listener;

	@Override
	protected void log(LogLevel level, String message, Exception e)
	{
		log(level, Strings.format("{0}\n{1}", message, e));
	}

	@Override
	protected void log(LogLevel level, String message)
	{
		writeLine(Strings.format("{0} {1}", getPrefix(level, true), message));
	}

	public void setListener(ConsumerChain<String> value)
	{
		synchronized(lock)
		{
			// Earlier text is replayed as one string with its final newline dropped; value must be
			// non-null whenever text exists.
			String text = buffer.toString();
			if(!Strings.isNullOrEmpty(text))
			{
				value.invoke(text.endsWith("\n")
						? Strings.substring(text, 0, Strings.length(text) - 1)
								: text);
			}

			listener = value;
		}
	}

	/**
	 * Creates a new StringLogger instance.
	 */
	public StringLogger(LogLevel level)
	{
		super.setLevel(level);
	}

	public StringLogger()
	{
		this(LogLevel.Warn);
	}

	@Override
	public void writeLine(String message)
	{
		synchronized(lock)
		{
			StringBuilderUtils.appendString(buffer, Strings.concat(message, "\n"));

			if(listener != null)
				listener.invoke(message);
		}
	}
}
