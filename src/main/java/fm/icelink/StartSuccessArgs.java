package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents a signal provider's start success arguments.
 */
public class StartSuccessArgs extends DynamicObject
{
	/**
	 * This is null until setSignalProvider is called. Nothing here checks the value.
	 */
	private SignalProvider _signalProvider;
	/**
	 * The signal provider related to these signal provider start success arguments.
	 * @return The signal provider related to these signal provider start success arguments.
	 */
	public SignalProvider getSignalProvider()
	{
		return _signalProvider;
	}

	/**
	 * Sets the signal provider related to these signal provider start success arguments.
	 * @param value The signal provider related to these signal provider start success arguments.
	 */
	public void setSignalProvider(SignalProvider value)
	{
		_signalProvider = value;
	}
}
