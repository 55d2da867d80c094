/*
 * Base for codecs that turn data-channel buffers into RTP packets and back. encodeInternal and
 * decodeInternal wrap the abstract encode and decode and set Codec's busy flags so that
 * destroyInternal waits for them. They return null for a destroying codec or on an exception, and
 * log the exception together with the codec key.
 */
package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTPPacket;

import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.Strings;

public abstract class DataChannelCodec extends Codec
{
	protected DataChannelCodec()
	{
	}
	
	public abstract DataChannelBuffer decode(byte[] data, RTPPacket rtpPacket);
	
	DataChannelBuffer decodeInternal(byte[] data, RTPPacket rtpPacket)
	{
		if (!this.__destroying)
		{
			try
			{
				this.__decoding = true;
				// Checked again after the busy flag is set. A destroy that began after the first
				// check is caught here, and one that begins later sees the flag and waits.
				if (!this.__destroying)
				{
					return this.decode(data, rtpPacket);
				}
				else
				{
					return null;
				}
			}			
			catch (Exception ex)
			{
				LogDispatcher.error(Strings.format("Could not decode data-channel frame ({0}).", this.getKey()), ex);				
				return null;
			}
			finally
			{
				this.__decoding = false;
			}
		}
		else
		{
			return null;
		}
	}
	
	public abstract byte[] depacketize(RTPPacket rtpPacket);
	
	public abstract byte[] encode(DataChannelBuffer frame);
	
	byte[] encodeInternal(DataChannelBuffer frame)
	{
		if (!this.__destroying)
		{
			try
			{
				this.__encoding = true;
				if (!this.__destroying)
				{
					return this.encode(frame);
				}
				else
				{
					return null;
				}
			}			
			catch (Exception ex)
			{
				LogDispatcher.error(Strings.format("Could not encode data-channel frame ({0}).", this.getKey()), ex);				
				return null;
			}
			finally
			{
				this.__encoding = false;
			}
		}
		else
		{
			return null;
		}
	}
	
	public abstract int getExtraByteCount();
	
	public String getKey()
	{
		return createKey(super.getEncodingName(), super.getClockRate());
	}
	
	/**
	 * Upper-cases the name and joins it to the clock rate, so abc at 90000 becomes ABC:90000, and
	 * names that differ only in case share a key.
	 */
	public static String createKey(String codecName, int clockRate)
	{
		return Strings.format("{0}:{1}", Strings.toUpper(codecName), IntegerStrings.integerToString(Integer.valueOf(clockRate)));
	}
	
	public abstract RTPPacket[] packetize(byte[] data, DataChannelBuffer frame);
	
	public boolean initialize(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState, String name, int clockRate) throws Exception
	{
		return super.initializeBase(usage, conference, link, peerId, peerState, name, clockRate);
	}
	
	/**
	 * Uses a default clock rate of 90000.
	 */
	public boolean initialize(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState, String name) throws Exception
	{
		return this.initialize(usage, conference, link, peerId, peerState, name, 90000);
	}
	
	public String toString()
	{
		return Strings.format("{0}, {1}Hz", super.getEncodingName(), IntegerStrings.integerToString(Integer.valueOf(super.getClockRate())));
	}
}
