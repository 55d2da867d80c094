package fm.icelink;

import app.chat.DynamicObject;

/**
 * Carries the VirtualUdpSocket that raised a receive or send event on the event's arguments, as a
 * dynamic value. Events from a real UdpSocket have none, so the getter gives null for them.
 */
class VirtualUdpSocketExtensions
{
	private static final String _virtualSocketKey = "fm.icelink.virtualUdpSocket";

	public static VirtualUdpSocket getVirtualSocket(DynamicObject args)
	{
		return (VirtualUdpSocket)args.getDynamicValue(_virtualSocketKey);
	}

	static void setVirtualSocket(DynamicObject args, VirtualUdpSocket socket)
	{
		args.setDynamicValue(_virtualSocketKey, socket);
	}
}
