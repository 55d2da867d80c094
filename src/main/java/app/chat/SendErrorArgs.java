package app.chat;

/**
 * Represents the result of an unsuccessful send callback.
 */
public class SendErrorArgs extends SocketEvent
{
	/**
	 * Set from the SendRequest by SendErrorEvent.
	 */
	private byte[] data;
	public void setData(byte[] value)
	{
		data = value;
	}

	private String address;
	public void setAddress(String value)
	{
		address = value;
	}

	private int port;
	public void setPort(int value)
	{
		port = value;
	}

	/**
	 * Wraps the underlying failure as its cause, with a message naming the local address and port.
	 */
	private Exception error;

	/**
	 * Gets an error object that describes the error which occurred during execution.
	 */
	public Exception getError()
	{
		return error;
	}

	public void setError(Exception value)
	{
		error = value;
	}
}
