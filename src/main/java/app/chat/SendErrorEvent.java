/*
 * Failure event for one send: repeats the request's tag, dynamic properties, payload, destination
 * address and port, uses sender as the socket, and carries the given exception.
 */
package app.chat;

class SendErrorEvent extends SendErrorArgs
{
	final UdpSocket socket3;
	final SendRequest request;
	final UdpSocket sender;
	final Exception error2;
	SendErrorEvent(UdpSocket socket, SendRequest request, UdpSocket sender, Exception error)
	{
		super();
		this.socket3 = socket;
		this.request = request;
		this.sender = sender;
		this.error2 = error;
		setDynamicProperties(request.getDynamicProperties());
		setSocket(sender);
		setTag(request.getTag());
		setData(request.getData());
		setAddress(request.getAddress());
		setPort(request.getPort());
		setError(error2);
	}
}
