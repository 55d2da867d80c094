package fm.icelink.webrtc;

import app.chat.NullableInt;
import app.chat.SerialCache;

/**
 * Contains information about a video capture initialization.
 *
 */
public class VideoCaptureInitializeArgs extends SerialCache {

	/**
	 * Parses JSON into a new <see cref="VideoCaptureInitializeArgs"/> instance.
	 * 
	 * @param json The json, in string format.
	 * @return The parsed instance.
	 */
	public static VideoCaptureInitializeArgs fromJson(String json) {
		// Parsing is delegated entirely to Serializer, and this class holds no JSON logic of its
		// own.
		return Serializer.deserializeVideoCaptureInitializeArgs(json);
	}

	private boolean _audio;

	/**
	 * Gets a value indicating whether to capture
	 * audio media.
	 * 
	 * @return A value indicating whether to capture
	 * audio media.
	 */
	public boolean getAudio() {
		return _audio;
	}

	/**
	 * None of the setters validate. Counts, rates and sizes are stored as given, including zero or
	 * negative values.
	 */
	private int _audioChannels;

	/**
	 * Gets the number of channels of audio media to
	 * capture (i.e. 2 = stereo).
	 * 
	 * @return The number of channels of audio media
	 * to capture (i.e. 2 = stereo).
	 */
	public int getAudioChannels() {
		return _audioChannels;
	}

	private int _audioClockRate;

	/**
	 * Gets the audio clockrate (i.e. samplerate) to capture media 
	 * in, such as 8000 or 44100.
	 * 
	 * @return The audio clockrate (i.e. samplerate) to capture 
	 * media in, such as 8000 or 44100.
	 */
	public int getAudioClockRate() {
		return _audioClockRate;
	}

	private NullableInt _audioDeviceNumber;

	/**
	 * Gets the audio device number to use for
	 * capture.
	 * 
	 * @return The audio device number to use for
	 * capture.
	 */
	public NullableInt getAudioDeviceNumber() {
		return _audioDeviceNumber;
	}

	/**
	 * The video clock rate is kept separate from _audioClockRate, and the two are set
	 * independently.
	 */
	private int _clockRate;

	/**
	 * Gets the clockrate to capture video media in, such 
	 * as 90000.
	 * 
	 * @return The clockrate to capture video media in, 
	 * such as 90000.
	 */
	public int getClockRate() {
		return _clockRate;
	}

	private NullableInt _deviceNumber;

	/**
	 * Gets the device number to use for
	 * capture.
	 * 
	 * @return The device number to use for
	 * capture.
	 */
	public NullableInt getDeviceNumber() {
		return _deviceNumber;
	}

	private int _frameRate;

	/**
	 * Gets the frame rate to capture in.
	 * 
	 * @return The frame rate to capture in.
	 */
	public int getFrameRate() {
		return _frameRate;
	}

	private int _height;

	/**
	 * Gets the video height (i.e. resolution).
	 * 
	 * @return The video height (i.e. resolution).
	 */
	public int getHeight() {
		return _height;
	}

	/**
	 * The linked stream is held by reference, so these arguments keep it reachable for as long as
	 * they live.
	 */
	private LocalMediaStream _localStream;

	/**
	 * Gets the local media stream that the capture is linked to.
	 * 
	 * @return The local media stream that the capture is linked to.
	 */
	public LocalMediaStream getLocalStream() {
		return _localStream;
	}

	private int _width;

	/**
	 * Gets the video width (i.e. resolution).
	 * 
	 * @return The video width (i.e. resolution).
	 */
	public int getWidth() {
		return _width;
	}

	/**
	 * Sets a value indicating whether to capture
	 * audio media.
	 * 
	 * @param value A value indicating whether to capture
	 * audio media.
	 */
	public void setAudio(boolean value) {
		_audio = value;
	}

	/**
	 * Sets the number of channels of audio media to
	 * capture (i.e. 2 = stereo).
	 * 
	 * @param value The number of channels of audio media
	 * to capture (i.e. 2 = stereo).
	 */
	public void setAudioChannels(int value) {
		_audioChannels = value;
	}

	/**
	 * Sets the audio clockrate (i.e. samplerate) to capture media 
	 * in, such as 8000 or 44100.
	 * 
	 * @param value The audio clockrate (i.e. samplerate) to capture 
	 * media in, such as 8000 or 44100.
	 */
	public void setAudioClockRate(int value) {
		_audioClockRate = value;
	}

	/**
	 * Sets the audio device number to use for
	 * capture.
	 * 
	 * @param value The audio device number to use for
	 * capture.
	 */
	public void setAudioDeviceNumber(NullableInt value) {
		_audioDeviceNumber = value;
	}

	/**
	 * Sets the clockrate to capture video media in, such as 90000.
	 * 
	 * @param value The clockrate to capture video media in, such as 90000.
	 */
	public void setClockRate(int value) {
		_clockRate = value;
	}

	/**
	 * Sets the device number to use for
	 * capture.
	 * 
	 * @param value The device number to use for
	 * capture.
	 */
	public void setDeviceNumber(NullableInt value) {
		_deviceNumber = value;
	}

	/**
	 * Sets the frame rate to capture in.
	 * 
	 * @param value The frame rate to capture in.
	 */
	public void setFrameRate(int value) {
		_frameRate = value;
	}

	/**
	 * Sets the video height (i.e. resolution).
	 * 
	 * @param value The video height (i.e. resolution).
	 */
	public void setHeight(int value) {
		_height = value;
	}

	/**
	 * Sets the local media stream that the capture is linked to.
	 * 
	 * @param value The local media stream that the capture is linked to.
	 */
	public void setLocalStream(LocalMediaStream value) {
		_localStream = value;
	}

	/**
	 * Sets the video width (i.e. resolution).
	 * 
	 * @param value The video width (i.e. resolution).
	 */
	public void setWidth(int value) {
		_width = value;
	}

	/**
	 * Both device numbers start as new NullableInt objects, so their getters return a non-null
	 * object unless a setter is later given null.
	 */
	public VideoCaptureInitializeArgs() {
		_audioDeviceNumber = new NullableInt();
		_deviceNumber = new NullableInt();
	}

	/**
	 * Converts a <see cref="VideoCaptureInitializeArgs"/> instance 
	 * into JSON.
	 * 
	 * @param videoCaptureInitializeArgs The video capture initialize 
	 * args instance.
	 * @return The JSON, in string format.
	 */
	public static String toJson(VideoCaptureInitializeArgs videoCaptureInitializeArgs) {
		// The instance toJson below calls this static form with itself.
		return Serializer.serializeVideoCaptureInitializeArgs(videoCaptureInitializeArgs);
	}

	/**
	 * Converts this <see cref="VideoCaptureInitializeArgs"/> instance 
	 * into JSON.
	 * 
	 * @return The JSON, in string format.
	 */
	public String toJson() {
		return toJson(this);
	}

}
