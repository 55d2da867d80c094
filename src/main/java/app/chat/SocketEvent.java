package app.chat;

/**
 * Defines a socket event.
 */
public abstract class SocketEvent extends DynamicObject
{
	private Object tag;
	public Object getTag()
	{
		return tag;
	}

	public void setTag(Object value)
	{
		tag = value;
	}

	/**
	 * This is the socket that raised the event. Events copy the tag and dynamic properties from
	 * the originating request.
	 */
	private UdpSocket socket;

	/**
	 * Gets the socket used to perform the operation.
	 */
	public UdpSocket getSocket()
	{
		return socket;
	}

	public void setSocket(UdpSocket value)
	{
		socket = value;
	}

	/**
	 * Only subclasses may create events.
	 */
	protected SocketEvent()
	{
	}
}
