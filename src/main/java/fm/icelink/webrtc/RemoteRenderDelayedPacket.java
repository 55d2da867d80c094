package fm.icelink.webrtc;

import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

/**
 * An RTP packet to send held back until a given time (in ticks), to simulate network delay.
 */
class RemoteRenderDelayedPacket
{
	private RTPPacket _packet;
	private StreamFormat _format;
	private long _readyTicks;

	public RemoteRenderDelayedPacket(RTPPacket packet, StreamFormat format, long readyTicks)
	{
		_packet = packet;
		_format = format;
		_readyTicks = readyTicks;
	}

	public RTPPacket getPacket()
	{
		return _packet;
	}

	public StreamFormat getFormat()
	{
		return _format;
	}

	public boolean isReady(long nowTicks)
	{
		return nowTicks >= _readyTicks;
	}
}
