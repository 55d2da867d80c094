/*
 * Supplies ProviderRegistry's default EventHandler and turns any Exception from creation into a
 * null result.
 */
package app.chat;

final class DefaultInstanceProvider extends MulticastFunction<EventHandler>
{

	@Override
	public EventHandler invoke()
	{
		return create();
	}


	public EventHandler create()
	{
		try
		{
			return ProviderRegistry.createDefaultInstance();
		}
		catch (Exception ex)
		{
			return null;
		}
	}

}
