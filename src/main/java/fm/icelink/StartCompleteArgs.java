package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents a signal provider's start complete arguments.
 */
public class StartCompleteArgs extends DynamicObject
{
	/**
	 * This is null until setSignalProvider is called. Nothing here checks the value that is set.
	 */
	private SignalProvider _signalProvider;
	/**
	 * The signal provider related to these signal provider start complete arguments.
	 * @return The signal provider related to these signal provider start complete arguments.
	 */
	public SignalProvider getSignalProvider()
	{
		return _signalProvider;
	}

	/**
	 * Sets the signal provider related to these signal provider start complete arguments.
	 * @param value The signal provider related to these signal provider start complete arguments.
	 */
	public void setSignalProvider(SignalProvider value)
	{
		_signalProvider = value;
	}
}
