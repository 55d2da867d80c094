/*
 * Completion event for one receive; the constructor copies the request's tag and dynamic
 * properties and exposes sender as the event's socket.
 */
package app.chat;

class ReceiveCompleteEvent extends ReceiveCompleteArgs
{
	final UdpSocket socket7;
	final ReceiveRequest request;
	final UdpSocket sender;
	ReceiveCompleteEvent(UdpSocket socket, ReceiveRequest request, UdpSocket sender)
	{
		super();
		this.socket7 = socket;
		this.request = request;
		this.sender = sender;
		setDynamicProperties(request.getDynamicProperties());
		setSocket(sender);
		setTag(request.getTag());
	}
}
