package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents a signal provider's start failure arguments.
 */
public class StartFailureArgs extends DynamicObject
{
	/**
	 * This is null until setException is called. The value is stored as given.
	 */
	private Exception _exception;
	/**
	 * An exception describing the failure.
	 * @return An exception describing the failure.
	 */
	public Exception getException()
	{
		return _exception;
	}

	/**
	 * This is null until set. Nothing here checks the value.
	 */
	private SignalProvider _signalProvider;
	/**
	 * The signal provider related to these signal provider start failure arguments.
	 * @return The signal provider related to these signal provider start failure arguments.
	 */
	public SignalProvider getSignalProvider()
	{
		return _signalProvider;
	}

	/**
	 * Sets an exception describing the failure.
	 * @param value An exception describing the failure.
	 */
	public void setException(Exception value)
	{
		_exception = value;
	}

	/**
	 * Sets the signal provider related to these signal provider start failure arguments.
	 * @param value The signal provider related to these signal provider start failure arguments.
	 */
	public void setSignalProvider(SignalProvider value)
	{
		_signalProvider = value;
	}
}
