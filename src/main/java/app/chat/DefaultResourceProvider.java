/*
 * Creates a WebSocketMessageTransfer for a URI through ProviderRegistry and returns null instead
 * of propagating an Exception.
 */
package app.chat;

final class DefaultResourceProvider extends FunctionChain<String, WebSocketMessageTransfer>
{

	@Override
	public WebSocketMessageTransfer invoke(String uri)
	{
		return create(uri);
	}


	public WebSocketMessageTransfer create(String uri)
	{
		try
		{
			return ProviderRegistry.createDefaultResource(uri);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

}
