package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents a signal provider's stop complete arguments.
 */
public class StopCompleteArgs extends DynamicObject
{
	/**
	 * This is null until setSignalProvider is called. Nothing here checks the value.
	 */
	private SignalProvider _signalProvider;
	/**
	 * The signal provider related to these signal provider stop complete arguments.
	 * @return The signal provider related to these signal provider stop complete arguments.
	 */
	public SignalProvider getSignalProvider()
	{
		return _signalProvider;
	}

	/**
	 * Sets the signal provider related to these signal provider stop complete arguments.
	 * @param value The signal provider related to these signal provider stop complete arguments.
	 */
	public void setSignalProvider(SignalProvider value)
	{
		_signalProvider = value;
	}
}
