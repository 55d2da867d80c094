/*
 * Describes one registered data-channel codec: a creation callback plus the encoding name and
 * clock rate inherited from Registration, which together form its lookup key. createCodec runs the
 * callback and initializes the returned codec for one usage, conference, link and peer.
 */
package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;

import app.chat.MulticastFunction;

class DataChannelRegistration extends Registration
{
	public DataChannelCodec createCodec(final CodecUsage codecUse, final Conference conference, final Link link, final String peerId, final Object peerState) throws Exception
	{
		// Needs setCreateCodecCallback to have run first, since the callback field starts out
		// null.
		DataChannelCodec result = getCreateCodecCallback().invoke();
		result.initialize(codecUse, conference, link, peerId, peerState, super.getEncodingName(), super.getClockRate());
		return result;
	}

	public String getEncodingParameters()
	{
		// DataChannelStream matches this against negotiated formats, so only formats without
		// encoding parameters pair with a data registration.
		return null;
	}
	
	public String getKey()
	{ 
		return DataChannelCodec.createKey(super.getEncodingName(), super.getClockRate()); 
	}
	
	private MulticastFunction<DataChannelCodec> _createCodecCallback;
	public MulticastFunction<DataChannelCodec> getCreateCodecCallback()
	{
	    return _createCodecCallback;
	}
	public void setCreateCodecCallback(MulticastFunction<DataChannelCodec> value)
	{
	    _createCodecCallback = value;
	}
	
	public DataChannelRegistration()
	{
	}

	@Override
	public String toString()
	{
		return getKey();
	}
}
