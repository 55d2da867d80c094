package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import app.chat.DateUtils;
import app.chat.LogDispatcher;

public abstract class AudioPadep extends Padep
{
	protected AudioPadep()
	{
		
	}

    /**
     * -1 MEANS NO TIMESTAMP HAS BEEN HANDED OUT YET. THE FIRST CALL SETS IT.
     */
    private long _startTicks = -1;

	private int __timestampResetInterval = 1000; // MILLISECONDS
	public int getTimestampResetInterval()
	{
		return __timestampResetInterval;
	}
	public void setTimestampResetInterval(int value)
	{
		__timestampResetInterval = value;
	}

	private boolean _disableTimestampReset;
	public boolean getDisableTimestampReset()
	{
		return _disableTimestampReset;
	}
	public void setDisableTimestampReset(boolean value)
	{
		_disableTimestampReset = value;
	}

    /**
     * THE NEXT TIMESTAMP TO HAND OUT, IN RTP CLOCK UNITS.
     */
    private long _timestamp = 0;

    /**
     * RETURNS THIS PACKET'S TIMESTAMP, THEN ADVANCES BY ONE PACKET TIME. E.G. 20 MS AT 48000HZ
     * ADDS 960. TICKS HERE ARE 10000000 PER SECOND, SO THE 1000 MS RESET INTERVAL IS 10000000
     * TICKS.
     */
    public long getNextTimestamp(int clockRate, int packetTime)
    {
        // READ THE CURRENT TIME IN TICKS FIRST
        long ticksNow = DateUtils.toTicks(DateUtils.now());

        // CHECK IF START TIME HAS BEEN SET
        if (_startTicks == -1)
        {
            // HOLD THE TIME OF THE FIRST PACKET
            _startTicks = ticksNow;
        }

        // STORE CURRENT TIMESTAMP VALUE - THIS IS TIME EXPRESSED IN RTP CLOCK TICKS
        // WHICH IS A FRACTION OF A SECOND DEPENDING ON THE FREQ, E.G. 8000Hz MEANS
        // ONE RTP TIME TICK IS 1/8000 SECOND
        long timestamp = _timestamp;

        // CHECK IF WE ARE TO AUTOMATICALLY DETECT AND SUPPRESS LEAPS
        if (!getDisableTimestampReset())
        {
            // CHECK IF THE CALCULATED TIME SINCE START IS MORE THAN X MILLISECONDS
            // OUT OF SYNC WITH THE WALL CLOCK (COMPARED IN TICKS, NOT MILLISECONDS)
            if ((ticksNow - _startTicks) - (10000000 * timestamp / clockRate) > 
                getTimestampResetInterval() * 10000)
            {
                // FLAG DEBUG LOG AS NECESSARY
                if (LogDispatcher.isDebugEnabled()) 
                {
                    // THE CHECK IS ONE-SIDED. THE TIMESTAMP JUMPS FORWARD TO THE ELAPSED WALL TIME
                    // ONLY WHEN IT LAGS BY MORE THAN THE INTERVAL. A TIMESTAMP RUNNING AHEAD IS
                    // NEVER PULLED BACK.
                    LogDispatcher.info("Audio leap detected. Resetting timestamp using wall clock.");
                }
                
                // UPDATE THE TIMESTAMP TO CORRESPOND TO THE CURRENT TIME
                timestamp = ((ticksNow - _startTicks) * clockRate) / 10000000;
            }
        }

        // STORE THE UPDATED TIMESTAMP
        _timestamp = timestamp + (packetTime * clockRate / 1000);

        // RETURN THE TIMESTAMP
        return timestamp;
    }
    
    public abstract RTPPacket[] packetize(byte[] buffer, int offset, int length);
}
