package app.chat;

/**
 * Represents the result of a successful send callback.
 */
public class SendSuccessArgs extends SocketEvent
{
	/**
	 * Set from the SendRequest by SendSuccessEvent. There is no getter here.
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
}
