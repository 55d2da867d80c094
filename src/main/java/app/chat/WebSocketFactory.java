package app.chat;

/**
 * Defines a class that can spawn a WebSocketRequest.
 */
public class WebSocketFactory
{
	/**
	 * Creates a new web socket request instance with the specified URL.
	 *
	 * @param url web socket address
	 * @return web socket instance
	 */
	static WebSocketRequest create(String url)
	{
		return new SimpleWebSocket(url);
	}

	/**
	 * This is shared static state. Setting it to null brings back the default creator on the next
	 * get.
	 */
	private static FunctionChain<String, WebSocketRequest> factory;

	public static FunctionChain<String, WebSocketRequest> getFactory()
	{
		return factory;
	}

	/**
	 * Creates a new web socket instance with the specified URL.
	 *
	 * @param url web socket address
	 * @return web socket instance
	 */
	public static WebSocketRequest get(String url)
	{
		// The default creator is installed lazily, only when no factory has been set.
		if (getFactory() == null)
		{
			setFactory(new WebSocketCreator());
		}

		WebSocketRequest socket = getFactory().invoke(url);

		// If the factory yields null, get falls back to a SimpleWebSocket, so it never returns
		// null.
		if (socket == null)
		{
			socket = create(url);
		}

		return socket;
	}

	/**
	 * Sets the method(create(string)) used to create a new web socket instance.
	 *
	 * @param value create(string) delegate
	 */
	public static void setFactory(FunctionChain<String, WebSocketRequest> value)
	{
		factory = value;
	}
}
