/*
 * Error event for one receive: copies the request's tag and dynamic properties, exposes sender as
 * the socket and the given exception as the error.
 */
package app.chat;

class ReceiveErrorEvent extends ReceiveErrorArgs
{
	final UdpSocket socket6;
	final ReceiveRequest request;
	final UdpSocket sender;
	final Exception error3;
	ReceiveErrorEvent(UdpSocket socket, ReceiveRequest request, UdpSocket sender, Exception error)
	{
		super();
		this.socket6 = socket;
		this.request = request;
		this.sender = sender;
		this.error3 = error;
		setDynamicProperties(request.getDynamicProperties());
		setSocket(sender);
		setTag(request.getTag());
		setError(error3);
	}
}
