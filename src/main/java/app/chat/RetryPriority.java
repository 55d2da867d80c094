package app.chat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * How hard a client may press the server. Low waits between connect polls as advised; High polls at once and caches request URLs.
 */
public enum RetryPriority
{
	Low(1),
	High(2);

	private static final Map<Integer, RetryPriority> typesByCode = new HashMap<Integer, RetryPriority>();

	static
	{
		for (RetryPriority type : EnumSet.allOf(RetryPriority.class))
		{
			typesByCode.put(type.getCode(), type);
		}
	}

	private final int code;

	RetryPriority(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
