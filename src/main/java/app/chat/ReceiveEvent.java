/*
 * Data event for one received datagram: takes the request's tag and dynamic properties, uses
 * sender as the socket, and stores the payload, sender address text and port as passed, without
 * copying them.
 */
package app.chat;

class ReceiveEvent extends ReceiveDataArgs
{
	final UdpSocket socket5;
	final ReceiveRequest request;
	final UdpSocket sender;
	final byte[] data2;
	final String address2;
	final int port2;
	ReceiveEvent(UdpSocket socket, ReceiveRequest request, UdpSocket sender, byte[] data, String address, int port)
	{
		super();
		this.socket5 = socket;
		this.request = request;
		this.sender = sender;
		this.data2 = data;
		this.address2 = address;
		this.port2 = port;
		setDynamicProperties(request.getDynamicProperties());
		setSocket(sender);
		setTag(request.getTag());
		setData(data2);
		setAddress(address2);
		setPort(port2);
	}
}
