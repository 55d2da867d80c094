/*
 * Success event for one send, raised before the completion event; copies tag, dynamic properties,
 * data, address and port from the request and uses sender as the socket.
 */
package app.chat;

class SendSuccessEvent extends SendSuccessArgs
{
	final UdpSocket socket2;
	final SendRequest request;
	final UdpSocket sender;
	SendSuccessEvent(UdpSocket socket, SendRequest request, UdpSocket sender)
	{
		super();
		this.socket2 = socket;
		this.request = request;
		this.sender = sender;
		setDynamicProperties(request.getDynamicProperties());
		setSocket(sender);
		setTag(request.getTag());
		setData(request.getData());
		setAddress(request.getAddress());
		setPort(request.getPort());
	}
}
