/*
 * Carries the settings for starting audio capture: channels, clock rate, device number, a video
 * flag, the local stream, and the video clock rate, device number, frame rate, width and height.
 * It converts to and from JSON through Serializer. AudioCaptureProvider.initializeInternal copies
 * the device number, clock rate and channels from it before calling initialize.
 */
package fm.icelink.webrtc;

import app.chat.NullableInt;
import app.chat.SerialCache;

public class AudioCaptureInitializeArgs extends SerialCache
{
    // Generates an initialize args instance from the specified json string.
    public static AudioCaptureInitializeArgs fromJson(String json)
    {
        return Serializer.deserializeAudioCaptureInitializeArgs(json);
    }

    public int getChannels() { return _channels; }
    public void setChannels(int value) { _channels = value; }
    private int _channels;

    public int getClockRate() { return _clockRate; }
    public void setClockRate(int value) { _clockRate = value; }
    private int _clockRate;

    public NullableInt getDeviceNumber() { return _deviceNumber; }
    public void setDeviceNumber(NullableInt value) { _deviceNumber = value; }
    /**
     * Defaults to an empty NullableInt rather than null. The audio provider takes this object as
     * its desired device number.
     */
    private NullableInt _deviceNumber = new NullableInt();

    public LocalMediaStream getLocalStream() { return _localStream; }
    public void setLocalStream(LocalMediaStream value) { _localStream = value; }
    private LocalMediaStream _localStream;

    public boolean getVideo() { return _video; }
    public void setVideo(boolean value) { _video = value; }
    private boolean _video;

    public int getVideoClockRate() { return _videoClockRate; }
    public void setVideoClockRate(int value) { _videoClockRate = value; }
    private int _videoClockRate;

    public NullableInt getVideoDeviceNumber() { return _videoDeviceNumber; }
    public void setVideoDeviceNumber(NullableInt value) { _videoDeviceNumber = value; }
    /**
     * Defaults to an empty NullableInt, like the audio device number.
     */
    private NullableInt _videoDeviceNumber = new NullableInt();

    public int getVideoFrameRate() { return _videoFrameRate; }
    public void setVideoFrameRate(int value) { _videoFrameRate = value; }
    private int _videoFrameRate;

    public int getVideoHeight() { return _videoHeight; }
    public void setVideoHeight(int value) { _videoHeight = value; }
    private int _videoHeight;

    public int getVideoWidth() { return _videoWidth; }
    public void setVideoWidth(int value) { _videoWidth = value; }
    private int _videoWidth;

    // Converts an initialize args instance to a json string.
    public static String toJson(AudioCaptureInitializeArgs args)
    {
        return Serializer.serializeAudioCaptureInitializeArgs(args);
    }

    // Converts the initialize args to a json string.
    public String toJson()
    {
        return toJson(this);
    }
}
