package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;

import app.chat.MulticastFunction;

class VideoRegistration extends Registration {

	public VideoRegistration() {
	}

	/**
	 * Creates a video codec and initializes it with this registration's
	 * encoding name and clock rate.
	 */
	public VideoCodec createCodec(CodecUsage usage, Conference conference,
			Link link, String logicId, Object state) throws Exception {

		// Create the codec.
		VideoCodec codec = getCreateCodecCallback().invoke();

		// Initialize the codec.
		codec.initialize(usage, conference, link, logicId, state,
				super.getEncodingName(), super.getClockRate());

		// The codec is initialized with this registration's encoding name and clock rate, not the
		// default capture clock rate. The create callback must be set before this is called.
		return codec;
	}

	private MulticastFunction<VideoCodec> _createCodecCallback;

	/**
	 * Gets the callback.
	 */
	public MulticastFunction<VideoCodec> getCreateCodecCallback() {

		return _createCodecCallback;
	}

	public String getEncodingParameters() {

		// Always null for video registrations.
		return null;
	}

	/**
	 * Gets the key.
	 */
	public String getKey() {

		return VideoCodec.createKey(super.getEncodingName(),
				super.getClockRate());
	}

	/**
	 * Sets the callback.
	 */
	public void setCreateCodecCallback(MulticastFunction<VideoCodec> value) {

		_createCodecCallback = value;
	}

	/**
	 * Gets a representation of the object as a string.
	 * 
	 * @returns representation of the object as a string.
	 */
	@Override
	public String toString() {

		// Same as the key, for example "VP8:90000".
		return getKey();
	}
}
