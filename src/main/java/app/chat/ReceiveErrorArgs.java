package app.chat;

/**
 * Defines event data for a receive-error event.
 */
public class ReceiveErrorArgs extends SocketEvent
{
	/**
	 * Wraps the underlying failure as its cause, with a message naming the local address and port.
	 */
	private Exception error;

	public Exception getError()
	{
		return error;
	}

	public void setError(Exception value)
	{
		error = value;
	}
}
