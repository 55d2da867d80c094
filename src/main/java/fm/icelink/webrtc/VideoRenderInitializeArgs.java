package fm.icelink.webrtc;

import app.chat.SerialCache;

/**
 * Contains arguments for initializing a video renderer.
 */
public class VideoRenderInitializeArgs extends SerialCache {

	/**
	 * Parses a video render initialize args from JSON.
	 */
	public static VideoRenderInitializeArgs fromJson(String value) {

		// Parsing and serializing are both delegated to Serializer, so the JSON format is defined
		// there.
		return Serializer.deserializeVideoRenderInitializeArgs(value);
	}

	private int _clockRate;

	public int getClockRate() {

		return _clockRate;
	}

	private LocalMediaStream _localStream;

	/**
	 * Gets the local stream.
	 */
	public LocalMediaStream getLocalStream() {

		return _localStream;
	}

	private MediaStream _remoteStream;

	public MediaStream getRemoteStream() {

		return _remoteStream;
	}

	public void setClockRate(int value) {

		_clockRate = value;
	}

	/**
	 * Sets the local stream.
	 */
	public void setLocalStream(LocalMediaStream value) {

		_localStream = value;
	}

	public void setRemoteStream(MediaStream value) {

		_remoteStream = value;
	}

	/**
	 * Converts a video render initialize args into JSON.
	 */
	public static String toJson(VideoRenderInitializeArgs value) {

		return Serializer.serializeVideoRenderInitializeArgs(value);
	}

	public String toJson() {

		// Instance form of the static toJson.
		return toJson(this);
	}
}
