package fm.icelink;

import app.chat.DynamicObject;

/**
 * Carries the VirtualTcpSocket an accept produced on the accept-success arguments, as a dynamic
 * value.
 */
class TcpAcceptSuccessArgsExtensions
{
	private static final String _virtualAcceptSocketKey = "fm.icelink.virtualAcceptSocket";

	public static VirtualTcpSocket getVirtualAcceptSocket(DynamicObject args)
	{
		return (VirtualTcpSocket)args.getDynamicValue(_virtualAcceptSocketKey);
	}

	public static void setVirtualAcceptSocket(DynamicObject args, VirtualTcpSocket socket)
	{
		args.setDynamicValue(_virtualAcceptSocketKey, socket);
	}
}
