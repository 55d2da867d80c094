/*
 * Keeps replaceable static factories for EventHandler and WebSocketMessageTransfer. When no
 * factory is set, getInstance and getResource install the default providers. Whenever a factory
 * yields null, they fall back to direct construction.
 */
package app.chat;

public class ProviderRegistry
{

	private static MulticastFunction<EventHandler> factory;
	private static FunctionChain<String, WebSocketMessageTransfer> nameFactory;


	static EventHandler createDefaultInstance()
	{
		return new DefaultEventHandler();
	}


	static WebSocketMessageTransfer createDefaultResource(String uri)
	{
		return new WebSocketMessageTransfer(uri);
	}


	public static MulticastFunction<EventHandler> getFactory()
	{
		return factory;
	}


	public static FunctionChain<String, WebSocketMessageTransfer> getNameFactory()
	{
		return nameFactory;
	}


	public static EventHandler getInstance()
	{
		if (getFactory() == null)
		{
			setFactory(new DefaultInstanceProvider());
		}

		EventHandler inst = getFactory().invoke();

		// Whether a custom factory returns null or the default one catches an Exception, the
		// caller still gets a new DefaultEventHandler.
		return inst == null ? createDefaultInstance() : inst;
	}


	public static WebSocketMessageTransfer getResource(String uri)
	{
		if (getNameFactory() == null)
		{
			setNameFactory(new DefaultResourceProvider());
		}

		// The same URI goes to the factory and to the fallback constructor.
		WebSocketMessageTransfer res = getNameFactory().invoke(uri);

		return res == null ? createDefaultResource(uri) : res;
	}


	public static void setFactory(MulticastFunction<EventHandler> df)
	{
		ProviderRegistry.factory = df;
	}


	public static void setNameFactory(FunctionChain<String, WebSocketMessageTransfer> eh)
	{
		ProviderRegistry.nameFactory = eh;
	}

}
