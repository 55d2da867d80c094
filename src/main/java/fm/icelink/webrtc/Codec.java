/*
 * Holds the settings a codec is bound to (usage, conference, link, peer, encoding name, clock
 * rate, payload type) and coordinates teardown with work still in progress. initializeBase stores
 * the settings only on its first call and returns false after that. destroyInternal raises the
 * destroying flag, waits until subclasses have cleared both the encoding and decoding flags they
 * set around their work, and then calls destroy.
 */
package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;

import app.chat.LoopThread;
import app.chat.Strings;

public abstract class Codec
{
	private String _encodingName;
	private int _clockRate;
	private int _payloadType;
	private boolean _initialized;
	private CodecUsage _usage;
	private Link _link;
	private Conference _conference;
	private Object _peerState;
	private String _peerId;
	protected Codec()
	{
	}

	/**
	 * Volatile so each thread sees the others' writes to these flags without locking.
	 */
	volatile boolean __destroying = false;
	volatile boolean __encoding = false;
	volatile boolean __decoding = false;
	void destroyInternal()
	{
		this.__destroying = true;
		
		// Busy-waits, yielding with sleep(0), so destroy never runs while an encode or decode is
		// in progress; interruptions are ignored and the loop continues.
		while (this.__encoding || this.__decoding)
		{
			try
			{
				LoopThread.sleep(0);
			}
			catch (Exception ex)
			{
			}
		}

		this.destroy();
	}
	
	public int getClockRate()
	{
		return _clockRate;
	}
	
	public Conference getConference()
	{
		return _conference;
	}	
	
	public String getEncodingName()
	{
		return _encodingName;
	}
	
	public boolean getInitialized()
	{
		return _initialized;
	}
	
	public Link getLink()
	{
		return _link;
	}
	
	public int getPayloadType()
	{
		return _payloadType;
	}
	
	public Object getPeerState()
	{
		return _peerState;
	}
	
	public String getPeerId()
	{
		return _peerId;
	}
	
	public CodecUsage getUsage()
	{
		return _usage;
	}
	
	boolean initializeBase(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState, String encodingName, int clockRate) throws Exception
	{
		if (!this.getInitialized())
		{
			// Set before validation, so a call that throws still leaves the codec initialized, and
			// any later call returns false without storing settings.
			this.setInitialized(true);
			
			if (Strings.isNullOrEmpty(encodingName))
			{
				throw new Exception("Invalid encoding name.");
			}
			
			if (clockRate <= 0)
			{
				throw new Exception("Invalid clock rate.");
			}

			this.setUsage(usage);
			this.setConference(conference);
			this.setLink(link);
			this.setPeerId(peerId);
			this.setPeerState(peerState);
			this.setEncodingName(encodingName);
			this.setClockRate(clockRate);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private void setClockRate(int value)
	{
		_clockRate = value;
	}
	
	private void setConference(Conference value)
	{
		_conference = value;
	}
	
	private void setEncodingName(String value)
	{
		_encodingName = value;
	}
	
	private void setInitialized(boolean value)
	{
		_initialized = value;
	}

	private void setLink(Link value)
	{
		_link = value;
	}
	
	public void setPayloadType(int value)
	{
		_payloadType = value;
	}
	
	private void setPeerState(Object value)
	{
		_peerState = value;
	}
	
	private void setPeerId(String value)
	{
		_peerId = value;
	}
	
	private void setUsage(CodecUsage value)
	{
		_usage = value;
	}

	public abstract void destroy();
	public abstract void processRTCP(RTCPPacket[] rtcpPackets);
}
