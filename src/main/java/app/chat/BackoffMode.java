package app.chat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * When a failed handshake is retried: Aggressive always, Intelligent unless the server's error code is 800-899, None never.
 */
public enum BackoffMode
{
	Aggressive(1),
	Intelligent(2),
	None(3);

	private static final Map<Integer, BackoffMode> typesByCode = new HashMap<Integer, BackoffMode>();

	static
	{
		for (BackoffMode type : EnumSet.allOf(BackoffMode.class))
		{
			typesByCode.put(type.getCode(), type);
		}
	}

	private final int code;

	BackoffMode(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
