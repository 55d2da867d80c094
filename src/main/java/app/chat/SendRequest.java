package app.chat;

public class SendRequest extends DynamicObject
{
	private byte[] data;

	/**
	 * Gets the data to send.
	 */
	public byte[] getData()
	{
		return data;
	}

	/**
	 * Resolved by name only at send time, as IPv4 or IPv6 according to the socket.
	 */
	private String address;

	/**
	 * Gets the host name (or string representation of the IP address).
	 */
	public String getAddress()
	{
		return address;
	}

	/**
	 * Runs after either success or error, exactly once per queued send.
	 */
	private ConsumerChain<SendCompleteArgs> onComplete;

	/**
	 * Callback to invoke for successful or failed data transmission.
	 */
	public ConsumerChain<SendCompleteArgs> getOnComplete()
	{
		return onComplete;
	}

	private ConsumerChain<SendErrorArgs> onError;

	/**
	 * Callback to invoke if data transmission failed.
	 */
	public ConsumerChain<SendErrorArgs> getOnError()
	{
		return onError;
	}

	/**
	 * Runs before onComplete when the datagram was handed to the socket.
	 */
	private ConsumerChain<SendSuccessArgs> onSuccess;

	/**
	 * Callback to invoke for successful data transmission.
	 */
	public ConsumerChain<SendSuccessArgs> getOnSuccess()
	{
		return onSuccess;
	}

	private int port;

	/**
	 * Gets the integer representation of the port number.
	 */
	public int getPort()
	{
		return port;
	}

	private Object tag;
	public Object getTag()
	{
		return tag;
	}

	public void setData(byte[] value)
	{
		// The array is kept by reference, so later changes to it alter what is sent.
		data = value;
	}

	public void setAddress(String value)
	{
		address = value;
	}

	public void setOnComplete(ConsumerChain<SendCompleteArgs> value)
	{
		onComplete = value;
	}

	public void setOnError(ConsumerChain<SendErrorArgs> value)
	{
		onError = value;
	}

	public void setOnSuccess(ConsumerChain<SendSuccessArgs> value)
	{
		onSuccess = value;
	}

	public void setPort(int value)
	{
		port = value;
	}

	public void setTag(Object value)
	{
		tag = value;
	}

	/**
	 * buffer and ipAddress must be non-null and are checked before any field is set. port is not
	 * range-checked here. tag may be null.
	 */
	public SendRequest(byte[] buffer, String ipAddress, int port, Object tag)
			throws Exception
	{
		if (buffer == null)
		{
			throw new Exception("buffer cannot be null.");
		}
		if (ipAddress == null)
		{
			throw new Exception("ipAddress cannot be null.");
		}

		setData(buffer);
		setAddress(ipAddress);
		setPort(port);
		setTag(tag);
	}
}
