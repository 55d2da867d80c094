/*
 * Enumerates command kinds, each with a fixed integer code, from 1 for Connect to 11 for Unknown.
 */
package app.chat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CommandType
{

	Connect(1),

	Disconnect(2),

	Bind(3),

	Unbind(4),

	Subscribe(5),

	Unsubscribe(6),

	Publish(7),

	Notify(8),

	Service(9),

	Stream(10),

	Unknown(11);

	/**
	 * Filled once when the enum loads; the codes are distinct, so no constant overwrites another.
	 */
	private static final Map<Integer, CommandType> typesByCode = new HashMap<Integer, CommandType>();

	static
	{
		for (CommandType type : EnumSet.allOf(CommandType.class))
		{
			typesByCode.put(type.getCode(), type);
		}
	}

	private final int code;


	CommandType(int code)
	{
		this.code = code;
	}


	public int getCode()
	{
		return code;
	}

}
