/*
 * Performs one blocking receive on the socket's single receive thread and reports it through the
 * request's callbacks: data then completion on success, error then completion on failure.
 */
package app.chat;

import java.net.DatagramPacket;
import java.net.InetAddress;

class UdpReceiveTask implements Runnable
{
	final UdpSocket socket;
	final ReceiveRequest request;

	UdpReceiveTask(UdpSocket socket, ReceiveRequest request)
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
			DatagramPacket p = new DatagramPacket(socket.buffer, socket.buffer.length);
			socket.socket.receive(p);

			InetAddress senderAddress = p.getAddress();
			int senderPort = p.getPort();

			byte[] data = p.getData();
			int offset = p.getOffset();
			int length = p.getLength();

			// Copy only the packet's bytes, since the socket reuses one buffer for every receive.
			byte[] copy = new byte[length];
			for(int i = 0; i < length; i++)
				copy[i] = data[offset + i];

			socket.notifyReceived(request, copy, senderAddress.getHostAddress(), senderPort);
			socket.notifyReceiveComplete(request);
		}
		catch(Exception e)
		{
			// The cause is wrapped in an exception naming the local address and port.
			socket.notifyReceiveError(request, new Exception(String.format("Socket (%s:%d) receive failed.", socket.getLocalAddress(), socket.getLocalPort()), e));
			socket.notifyReceiveComplete(request);
		}
	}
}
