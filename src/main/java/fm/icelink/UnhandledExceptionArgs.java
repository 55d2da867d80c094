package fm.icelink;

import app.chat.DynamicObject;

/**
 * An exception thrown by an event handler. A handler of this event that sets handled stops the
 * exception from being logged.
 */
public class UnhandledExceptionArgs extends DynamicObject
{
	private Exception _exception;
	private boolean _handled;

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}

	public boolean getHandled()
	{
		return _handled;
	}

	public void setHandled(boolean value)
	{
		_handled = value;
	}
}
