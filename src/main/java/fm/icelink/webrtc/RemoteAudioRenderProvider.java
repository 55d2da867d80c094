/*
 * Sends locally rendered audio frames to the remote peer as RTP on the link. The constructor
 * creates a packetizer codec from the registration; render takes each frame's raw or encoded data,
 * packetizes it, numbers packets that have no sequence number and passes them to sendPacket, which
 * may drop or hold them back according to the test probabilities. Separately, a lock-guarded queue
 * holds RTCP packets that RemoteAudioCaptureProvider enqueues and dequeueRtcpPackets drains.
 */
package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

import java.util.ArrayList;

import app.chat.DateUtils;
import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.RandomGenerator;
import app.chat.Strings;

class RemoteAudioRenderProvider extends AudioRenderProvider
{
	private Link _link;
	public Link getLink(){
		return _link;
	}
	private void setLink(Link value){
		_link = value;
	}
	private Conference _conference;
	public Conference getConference(){
		return _conference;
	}
	private void setConference(Conference value){
		_conference = value;
	}
	private AudioStream _stream;
	public AudioStream getStream(){
		return _stream;
	}
	private void setStream(AudioStream value){
		_stream = value;
	}
	private StreamFormat _format;
	public StreamFormat getFormat(){
		return _format;
	}
	private void setFormat(StreamFormat value){
		_format = value;
	}
	private AudioRegistration _registration;
	public AudioRegistration getRegistration(){
		return _registration;
	}
	private void setRegistration(AudioRegistration value){
		_registration = value;
	}
	
	/**
	 * When true, the frame's raw data is packetized instead of the data encoded for this
	 * registration's key.
	 */
	private boolean _bypassEncode;
	public boolean getBypassEncode(){
		return _bypassEncode;
	}
	public void setBypassEncode(boolean value){
		_bypassEncode = value;
	}
	
	/**
	 * Probabilities are percentages clamped to 0..100; a value of 0 skips the random check in
	 * sendPacket.
	 */
	private int __dropPacketProbability = 0;
	public int getDropPacketProbability() { return __dropPacketProbability; }
	public void setDropPacketProbability(int value) { __dropPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0); }
	
	private int __delayPacketProbability = 0;
	public int getDelayPacketProbability() { return __delayPacketProbability; }
	public void setDelayPacketProbability(int value) { __delayPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0); }
	
	private int __delayPacketMaximum = 0;
	public int getDelayPacketMaximum() { return __delayPacketMaximum; }
	public void setDelayPacketMaximum(int value) { __delayPacketMaximum = MathUtil.max(value, 0); }
	
	/**
	 * Outgoing sequence numbers start at a random value; incrementSequenceNumber then counts up
	 * and wraps to 0.
	 */
	private int _sendSequenceNumber = RandomGenerator.nextInt(-512 + 65536) + 512;
	
	/**
	 * Packets held back by the delay simulation, each with its format and due time in ticks.
	 */
	private ArrayList<RemoteRenderDelayedPacket> _delayedPackets = new ArrayList<RemoteRenderDelayedPacket>();
	private ArrayList<RTCPPacket> _rtcpPackets = new ArrayList<RTCPPacket>();
	/**
	 * Both RTCP methods take this lock, so a dequeue never runs between another call's copy and
	 * clear or in the middle of an enqueue.
	 */
	private Object _rtcpPacketsLock = new Object();
	
	/**
	 * Stays null if the constructor could not create it; render then sends nothing.
	 */
	private AudioCodec _packetizer;
	
	@Override
	public void initialize(AudioRenderInitializeArgs args)
	{
	}
	
	@Override
	public void destroy()
	{
		if (_packetizer != null)
		{
			LogDispatcher.debug("Destroying audio packetizer: {0}", new String[]{ _packetizer.getKey() });
			try 
			{
				_packetizer.destroyInternal();
			}
			catch (Exception ex)
			{
				LogDispatcher.error(Strings.format("Could not destroy audio packetizer: {0}", _packetizer.getKey()), ex);
			}
		}
	}
	
	public RemoteAudioRenderProvider(Conference conference, Link link, AudioStream stream, StreamFormat format, AudioRegistration registration)
    {
        setConference(conference);
        setLink(link);
        setStream(stream);
        setFormat(format);
        setRegistration(registration);
        
    	LogDispatcher.debug("Creating audio packetizer: {0}", new String[]{ registration.getKey() });
    	try
        {
            // A creation failure is logged rather than thrown, leaving _packetizer null.
            _packetizer = registration.createCodec(CodecUsage.Packetizer, conference, link, link.getPeerId(), link.getPeerState());
        }
        catch (Exception ex)
        {
            LogDispatcher.error(Strings.format("Could not create audio packetizer: {0}", registration.getKey()), ex);
        }
    }
	
	private int incrementSequenceNumber()
	{
		// Returns the current number and then advances; for example 65535 is returned and the next
		// call returns 0.
		int seq = _sendSequenceNumber;
		_sendSequenceNumber++;
        if (_sendSequenceNumber == 65536) _sendSequenceNumber = 0;
        return seq;
	}
	
	public RTCPPacket[] dequeueRtcpPackets()
	{
		RTCPPacket[] ret;
		synchronized (_rtcpPacketsLock)
		{
			// Copying and clearing under one lock hands each queued packet to exactly one dequeue
			// call.
			ret = _rtcpPackets.toArray(new RTCPPacket[0]);
			_rtcpPackets.clear();
		}
		return ret;
	}
	
	public void enqueueRtcpPackets(RTCPPacket[] rtcpPackets)
	{
		synchronized (_rtcpPacketsLock)
		{
			ListHelper.addAll(_rtcpPackets, rtcpPackets);
		}
	}
	
	@Override
	public void render(AudioBuffer frame)
	{
		try 
		{
			if (!super.getIsMuted())
	        {
				byte[][] frames;
				if (getBypassEncode())
				{
					frames = new byte[][] { frame.getData() };
				}
				else
				{
	                // A null result means nothing is sent for this frame.
	                frames = frame.getEncodedData(getRegistration().getKey());
				}
				
				if (frames != null)
                {
	                for (byte[] encodedFrameData : frames)
					{
						if (_packetizer != null)
						{
							RTPPacket[] packets = _packetizer.packetize(encodedFrameData);
							if (packets != null)
							{
								for (RTPPacket packet : packets)
								{
									// Only packets the packetizer left unnumbered, marked by a
									// negative value, take a number from this provider's counter.
									if (packet.getSequenceNumber() < 0) packet.setSequenceNumber(incrementSequenceNumber());
									sendPacket(packet, getFormat());
								}
							}
						}
	                }
                }
	        }
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not render remote audio frame.", ex);
		}
	}	
	
	private void sendPacket(RTPPacket packet, StreamFormat format) throws Exception
	{
		if (getDropPacketProbability() == 0 || !super.shouldDropPacket(getDropPacketProbability()))
		{
			long now = DateUtils.toTicks(DateUtils.now());
	        if (getDelayPacketProbability() == 0 || !super.shouldDelayPacket(getDelayPacketProbability()))
	        {
	            getLink().sendRTP(getStream(), format, packet);
	        }
	        else
	        {
	            // Due time is the random delay times 10000 ticks per millisecond, added to now.
	            _delayedPackets.add(new RemoteRenderDelayedPacket(packet, format, now + (super.getPacketDelay(getDelayPacketMaximum()) * 10000)));
	        }
	
	        // Held packets go out only when a later packet is sent, each with the format stored
	        // when it was held; the index steps back after removal so the next entry is not
	        // skipped.
	        for (int i = 0; i < ListHelper.size(_delayedPackets); i++)
	        {
	        	RemoteRenderDelayedPacket delayedPacket = ListHelper.asList(_delayedPackets).get(i);
	            if (delayedPacket.isReady(now))
	            {
	                ListHelper.removeAt(_delayedPackets, i);
	                i--;
	                getLink().sendRTP(getStream(), delayedPacket.getFormat(), delayedPacket.getPacket());
	            }
	        }
		}
	}
}
