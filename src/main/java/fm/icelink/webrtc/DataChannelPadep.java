/*
 * Base for data-channel packetizers; it paces RTP timestamps by the time between calls.
 */
package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import app.chat.DateUtils;

/**
 * The base data channel padep class.
 */
public abstract class DataChannelPadep extends Padep
{
	protected DataChannelPadep()
    {
    }
	
	private long _lastPacketTicks = 0L;
	private long _timestamp = 0L;
	public long getNextTimestamp(int clockRate)
	{
		long timestamp = _timestamp;
		
		long now = DateUtils.toTicks(DateUtils.now());
		
		if (_lastPacketTicks > 0)
		{
			long prevDeltaTicks = now - _lastPacketTicks;
			
			if (prevDeltaTicks > 0)
			{
				// Divides 10,000,000 by the tick gap. A gap of 5,000,000 gives 2, and at a clock
				// rate of 90000 the timestamp advances by 45000; gaps over 10,000,000 give 0 and
				// leave it unchanged. The value from before the advance is returned, so the first
				// call returns 0.
				long prevDeltaSeconds = 10000000L / prevDeltaTicks;
				
				if (prevDeltaSeconds > 0)
				{	
					_timestamp += (clockRate / prevDeltaSeconds);
				}
			}
		}
		
		_lastPacketTicks = now;
		
		return timestamp;
	}
	
	public abstract RTPPacket[] packetize(byte[] frame, int clockRate);
}
