package fm.icelink;

import app.chat.DynamicObject;

/**
 * Carries the VirtualTcpSocket that raised a TCP event on the event's arguments, as a dynamic
 * value, since the arguments themselves only know real sockets.
 */
class TcpOutputArgsExtensions
{
	private static final String _virtualSocketKey = "fm.icelink.virtualTcpSocket";

	public static VirtualTcpSocket getVirtualSocket(DynamicObject args)
	{
		return (VirtualTcpSocket)args.getDynamicValue(_virtualSocketKey);
	}

	public static void setVirtualSocket(DynamicObject args, VirtualTcpSocket socket)
	{
		args.setDynamicValue(_virtualSocketKey, socket);
	}
}
