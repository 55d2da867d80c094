package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;

import app.chat.IntegerStrings;
import app.chat.MulticastFunction;

/**
 * Describes an audio codec option by encoding name, clock rate and channel count, and builds
 * initialized AudioCodec instances from a factory callback.
 */
class AudioRegistration extends Registration
{
	private int _channels;
	public int getChannels()
	{
		return _channels;
	}
	public void setChannels(int value)
	{
		_channels = value;
	}

	private MulticastFunction<AudioCodec> _createCodecCallback;
	public MulticastFunction<AudioCodec> getCreateCodecCallback()
	{
		return _createCodecCallback;
	}
	public void setCreateCodecCallback(MulticastFunction<AudioCodec> value)
	{
		_createCodecCallback = value;
	}

	public AudioRegistration()
	{

	}

	/**
	 * The callback supplies the codec, which is then initialized with this registration's encoding
	 * name, clock rate and channels, so the codec and registration produce the same key.
	 */
	public AudioCodec createCodec(CodecUsage usage, Conference conference, Link link, String id, Object tag) throws Exception
	{
		// CREATE ENCODER
		AudioCodec audioCodec = getCreateCodecCallback().invoke();

		// INITIALIZE ENCODER
		audioCodec.initialize(usage, conference, link, id, tag, super.getEncodingName(), super.getClockRate(), this.getChannels());

		return audioCodec;
	}

	public String getEncodingParameters()
	{
		// The channel count is written out only for more than one channel: mono yields null and
		// stereo yields "2".
		if (getChannels() > 1)
		{
			return IntegerStrings.integerToString(this.getChannels());
		}
		else
		{
			return null;
		}
	}

	public String getKey()
	{
		return AudioCodec.createKey(super.getEncodingName(), super.getClockRate(), getChannels());
	}

	@Override
	public String toString()
	{
		return this.getKey();
	}
}
