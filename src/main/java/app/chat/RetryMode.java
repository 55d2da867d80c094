/*
 * Lists retry modes with integer codes 1 to 3; the static block maps each code to its constant.
 */
package app.chat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum RetryMode
{

	Retry(1),

	Handshake(2),

	None(3);

	private static final Map<Integer, RetryMode> typesByCode = new HashMap<Integer, RetryMode>();

	static
	{
		for (RetryMode type : EnumSet.allOf(RetryMode.class))
		{
			typesByCode.put(type.getCode(), type);
		}
	}

	private final int code;


	RetryMode(int code)
	{
		this.code = code;
	}


	public int getCode()
	{
		return code;
	}

}
