/*
 * Sends one request's payload to its address and port on the socket's send thread, then reports
 * success and completion, or on any failure a wrapped error and completion.
 */
package app.chat;

class UdpSendTask implements Runnable
{
	final UdpSocket socket;
	final SendRequest request;

	UdpSendTask(UdpSocket socket, SendRequest request)
	{
		super();
		this.socket = socket;
		this.request = request;
	}

	@Override
	public void run()
	{
		try
		{
			socket.sendTo(request.getData(), request.getAddress(), request.getPort());
			socket.notifySendSuccess(request);
			socket.notifySendComplete(request);
		}
		catch(Exception e)
		{
			socket.notifySendError(request, new Exception(String.format("Socket (%s:%d) send failed.", socket.getLocalAddress(), socket.getLocalPort()), e));
			socket.notifySendComplete(request);
		}
	}
}
