/*
 * Completion event for one send, raised after success or failure; copies tag, dynamic properties,
 * data, address and port from the request and uses sender as the socket.
 */
package app.chat;

class SendCompleteEvent extends SendCompleteArgs
{
	final UdpSocket socket4;
	final SendRequest request;
	final UdpSocket sender;
	SendCompleteEvent(UdpSocket socket, SendRequest request, UdpSocket sender)
	{
		super();
		this.socket4 = socket;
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
