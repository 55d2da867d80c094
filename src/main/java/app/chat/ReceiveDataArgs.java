/*
 * Event data for one received datagram, filled in by ReceiveEvent with the payload and the
 * sender's address and port.
 */
package app.chat;

/**
 * Defines data received from the host or device.
 */
public class ReceiveDataArgs extends SocketEvent
{
	/**
	 * When set by a receive, this is a copy exactly as long as the datagram.
	 */
	private byte[] data;
	public byte[] getData()
	{
		return data;
	}

	private int length;
	public int getLength()
	{
		return length;
	}

	private String address;
	public String getAddress()
	{
		return address;
	}

	private int port;
	public int getPort()
	{
		return port;
	}

	public void setData(byte[] value)
	{
		data = value;
	}

	public void setAddress(String value)
	{
		address = value;
	}

	public void setPort(int value)
	{
		port = value;
	}
}
