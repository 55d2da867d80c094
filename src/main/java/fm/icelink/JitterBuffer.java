package fm.icelink;

import app.chat.LogDispatcher;
import app.chat.WaitingImageCreator;

/**
 * Orders packets by 16-bit sequence number in a priority queue. It rejects packets at or before
 * the last released number and caps the queue at the max depth.
 */
class JitterBuffer
{
    private PriorityQueue<JitterBufferPacket> _queue = null;
    private int _maxDepth;
    private int _lastSequenceNumber = -1;
    private int _empty = 0;
    private boolean _oneLeft = false;
    private String _name;

    /**
     * Returns false only for late packets. A duplicate returns true without being queued. Lateness
     * is checked only after a packet has been released.
     */
    public boolean addPacket(JitterBufferPacket newPacket)
    {
        //return false if the sequence number is not after the last seen sequence number.
        if (_lastSequenceNumber >= 0 && 
        	getSequenceNumberDelta(newPacket.getPacket().getSequenceNumber(), _lastSequenceNumber) <= 0)
        {
        	// If sequence number is less than or equal to last sequence number, packet too late.
        	LogDispatcher.info("Jitter buffer ({0}) added too late.", new String[]{this.getName()});
        	return false;
        }
        
        //return true if this is a duplicate.
        if (_queue.exists(newPacket))
        {
			LogDispatcher.info("Jitter buffer ({0}) added duplicate.", new String[]{this.getName()});
            return true;
        }
        
        //if full, remove an element
        if (_queue.getCount() >= this.getMaxDepth())
        {
            // Making room releases the head, which also advances the last sequence number. Later
            // arrivals before it then count as late.
            removePacket();
        }
        
        _queue.enqueue(newPacket);
        
        return true;
    }

    /*
     * Orders packets by sequence number; a null packet sorts first.
     */
	static CompareResult comparePackets(JitterBufferPacket p1, JitterBufferPacket p2)
    {
        // A null packet sorts first. When both are null, the result is Negative.
        if (p1 == null) return CompareResult.Negative;
        if (p2 == null) return CompareResult.Positive;
        
        int s1Seq = p1.getPacket().getSequenceNumber();
        int s2Seq = p2.getPacket().getSequenceNumber();

		int delta = getSequenceNumberDelta(s1Seq, s2Seq);
		if (delta < 0) return CompareResult.Negative;
		if (delta > 0) return CompareResult.Positive;
		return CompareResult.Equal;
    }

    public int getMaxDepth() { return _maxDepth; }

    public String getName() { return _name; }
     
    /**
     * Signed distance between two 16-bit sequence numbers across the wrap. For example, new 2 and
     * previous 65534 give 4; the reverse gives -4. A delta of exactly ±32768 is returned
     * unchanged.
     */
    static int getSequenceNumberDelta(int newSequenceNumber, int previousSequenceNumber)
    {
        int delta = newSequenceNumber - previousSequenceNumber;

        //sequence numbers wrap around at 16 bits
        if (delta < -32768)
        {
        	return 0x10000 + delta;
        }
        else if(delta > 32768)
        {
            return delta - 0x10000;
        }
        
        //normal delta
        return delta;
    }

	public JitterBuffer(int maxDepth) {
		 _queue = new PriorityQueue<JitterBufferPacket>(new WaitingImageCreator<JitterBufferPacket, JitterBufferPacket, CompareResult>() {
			@Override
			public CompareResult invoke(JitterBufferPacket arg1, JitterBufferPacket arg2) {
				try {
					return JitterBuffer.comparePackets(arg1, arg2);
				}
				catch (Exception e) {
					// A comparator exception yields a null CompareResult.
					return null;
				}
			}
		});
        this.setMaxDepth(maxDepth);
        // Default name shown in log messages until setName is called.
        this.setName("unknown");
	}

    ///Retrieve and remove the next packet in sequence, or null if it should not be released yet.
    public JitterBufferPacket removePacket()
    {
    	JitterBufferPacket result = _queue.peek();
        
        if (result == null)
        {
        	_empty++;
        	if (_empty > this.getMaxDepth())
            {
                _lastSequenceNumber = -1;
            }
            return null;
        }

        _empty = 0;

        // Wraps at 16 bits. For example, a last number of 65535 expects 0.
        int expectedSequenceNumber = (_lastSequenceNumber + 1) & 0xFFFF;
        int incomingSequenceNumber = result.getPacket().getSequenceNumber();

        //user hasn't given us anything yet so take whatever we can get
        if (_lastSequenceNumber < 0)
        {
            _lastSequenceNumber = incomingSequenceNumber;
            return _queue.dequeue();
        }

        //None of the other packets have shown up yet. If we're never going to get the packet, 
        //then we'll have been stuck on one packet forever; make sure we don't get stuck in this
        //state by only allowing it to remain stuck on the last packet once.
        if (incomingSequenceNumber != expectedSequenceNumber && _queue.getCount() <= 1)
        {
            if (_oneLeft == false)
            {
                _oneLeft = true;
                return null;
            }

            _oneLeft = false;
        }

        _lastSequenceNumber = incomingSequenceNumber;
        return _queue.dequeue();
    }

    private void setMaxDepth(int value) { _maxDepth = value; }

    public void setName(String value) { _name = value; }

}
