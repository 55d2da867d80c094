package fm.icelink.webrtc;

import fm.icelink.LinkReceiveRTPArgs;

/**
 * A received RTP packet held back until a given time (in ticks), to simulate network delay.
 */
class RemoteCaptureDelayedReceiveArgs
{
	private LinkReceiveRTPArgs _receiveArgs;
	private long _readyTicks;

	public RemoteCaptureDelayedReceiveArgs(LinkReceiveRTPArgs receiveArgs, long readyTicks)
	{
		_receiveArgs = receiveArgs;
		_readyTicks = readyTicks;
	}

	public LinkReceiveRTPArgs getReceiveArgs()
	{
		return _receiveArgs;
	}

	public boolean isReady(long nowTicks)
	{
		return nowTicks >= _readyTicks;
	}
}
