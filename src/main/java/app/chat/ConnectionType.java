package app.chat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The transport a client streams over.
 */
public enum ConnectionType
{
	WebSocket(1),
	LongPolling(2),
	CallbackPolling(3);

	private static final Map<Integer, ConnectionType> typesByCode = new HashMap<Integer, ConnectionType>();

	static
	{
		for (ConnectionType type : EnumSet.allOf(ConnectionType.class))
		{
			typesByCode.put(type.getCode(), type);
		}
	}

	private final int code;

	ConnectionType(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
