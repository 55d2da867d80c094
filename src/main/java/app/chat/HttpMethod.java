package app.chat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The method of an HttpRequest.
 */
public enum HttpMethod
{
	Get(1),
	Post(2),
	Put(3),
	Patch(4),
	Delete(5),
	Head(6);

	private static final Map<Integer, HttpMethod> typesByCode = new HashMap<Integer, HttpMethod>();

	static
	{
		for (HttpMethod type : EnumSet.allOf(HttpMethod.class))
		{
			typesByCode.put(type.getCode(), type);
		}
	}

	private final int code;

	HttpMethod(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
