/*
 * Reorders incoming RTP packets by sequence number and releases them once the buffered span
 * exceeds a target delay in milliseconds. push rejects packets older than the last released one,
 * lengthening the target by 10 ms at most once per second up to the maximum, and otherwise inserts
 * and re-sorts. pull then drains from the front while the timestamp span between the first and
 * last buffered packets exceeds the target. Callers push then pull, as the capture provider does
 * for each packet.
 */
package fm.icelink.webrtc;

import fm.icelink.CompareResult;
import fm.icelink.RTPPacket;
import fm.icelink.Sort;

import java.util.ArrayList;

import app.chat.DateUtils;
import app.chat.IntegerStrings;
import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.WaitingImageCreator;

class RemoteCaptureJitterBuffer
{
	private ArrayList<RTPPacket> _buffer;
	
	private String _name;
	public String getName(){
		return _name;
	}
	private void setName(String value){
		_name = value;
	}
	
	/**
	 * Target delay in milliseconds, compared with getDeltaMillis in pull; it starts at the
	 * constructor's length and only grows.
	 */
	private int _length;
	public int getLength(){
		return _length;
	}
	private void setLength(int value){
		_length = value;
	}
	
	private int _minLength;
	public int getMinLength(){
		return _minLength;
	}
	private void setMinLength(int value){
		_minLength = value;
	}
	
	private int _maxLength;
	public int getMaxLength(){
		return _maxLength;
	}
	private void setMaxLength(int value){
		_maxLength = value;
	}

	private int _clockRate;
	public int getClockRate(){
		return _clockRate;
	}
	private void setClockRate(int value){
		_clockRate = value;
	}	
	
	/**
	 * -1 until pull releases a packet; afterwards push rejects anything strictly older.
	 */
	private int _lastReturnedSequenceNumber;
	private long _lastIncreaseTimestamp;
	private int _increaseMillis; // Length in milliseconds to increase length by.
	private int _minIncreaseInterval; // Minimum period in ticks between increases.
	
	private int getDeltaMillis()
	{
		if (ListHelper.size(_buffer) == 0)
		{
			return -1;
		}
		else
		{
			long firstSampleTimestamp = ListHelper.asList(_buffer).get(0).getTimestamp();
	        long lastSampleTimestamp = ListHelper.asList(_buffer).get(ListHelper.size(_buffer) - 1).getTimestamp();
	        // Converts the RTP timestamp span to milliseconds; for example a span of 4800 at a
	        // 48000 Hz clock rate gives 100 ms. An empty buffer returns -1, which ends the loop in
	        // pull.
	        return (int)(((lastSampleTimestamp - firstSampleTimestamp) * 1000L) / getClockRate());
		}
	}
	
	private boolean canIncreaseLength()
	{
		// Allowed for the first late packet, then only after more than _minIncreaseInterval ticks
		// since the last attempt.
		return (_lastIncreaseTimestamp == -1 || DateUtils.toTicks(DateUtils.now()) - _lastIncreaseTimestamp > _minIncreaseInterval);
	}
	
	private void increaseLength()
	{
		// For example length 60, step 10 and maximum 100 give 70; at 100 it stays 100.
		int length = MathUtil.min(getLength() + _increaseMillis, getMaxLength());
		if (length != getLength())
		{
			LogDispatcher.debug("Increasing {0} jitter buffer length to {1} ms.", new String[]{ getName(), IntegerStrings.integerToString(length) });
			setLength(length);
		}

		// The timestamp is refreshed even when already at the maximum, so the next attempt still
		// waits a full interval.
		_lastIncreaseTimestamp = DateUtils.toTicks(DateUtils.now());
	}
	
	private CompareResult compareSequenceNumbers(RTPPacket x, RTPPacket y)
    {
        int delta = RTPPacket.getSequenceNumberDelta(x.getSequenceNumber(), y.getSequenceNumber());
        if (delta > 0)
        {
            return CompareResult.Positive;
        }
        else if (delta < 0)
        {
            return CompareResult.Negative;
        }
        else
        {
            return CompareResult.Equal;
        }
    }
	
	public RemoteCaptureJitterBuffer(String name, int clockRate, int length, int maxLength)
	{
		_buffer = new ArrayList<RTPPacket>();
		_lastReturnedSequenceNumber = -1;
		_lastIncreaseTimestamp = -1;
		_increaseMillis = 10;
		_minIncreaseInterval = 10000000; // One second.
		
		setName(name);
		setLength(length);
		setMaxLength(maxLength);
		setClockRate(clockRate);
	}
	
	public boolean push(RTPPacket packet)
	{
		// A packet with the same number as the last released one is not rejected here.
		if (_lastReturnedSequenceNumber != -1 && RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _lastReturnedSequenceNumber) < 0)
		{
			// Packet is too late.
			if (canIncreaseLength())
			{
				increaseLength();
			}
			return false;
		}
		
		RemoteCaptureJitterBuffer __this = this; 
		_buffer.add(packet);
		// Re-sorting after each append orders packets by the sign of the sequence-number delta
		// rather than by raw value, and pull takes from index 0.
		Sort.quickSort(_buffer, new WaitingImageCreator<RTPPacket, RTPPacket, CompareResult>(){
            public CompareResult invoke(RTPPacket a, RTPPacket b){
                try {
					return __this.compareSequenceNumbers(a, b);
				} catch (Exception e) {
					return null;
				}
            }
        });
		
		return true;
	}
	
	public RTPPacket[] pull()
	{
		ArrayList<RTPPacket> frames = new ArrayList<RTPPacket>();
		// For example, with a 60 ms target, packets are released until the span from first to last
		// buffered timestamp is 60 ms or less.
		while (getDeltaMillis() > getLength())
		{
			RTPPacket frame = ListHelper.asList(_buffer).get(0);
			_lastReturnedSequenceNumber = frame.getSequenceNumber();
			frames.add(frame);
			ListHelper.removeAt(_buffer, 0);
		}
		
		return frames.toArray(new RTPPacket[]{});
	}
}
