/*
 * Carries the clock rate, channel count, and local and remote streams handed to an audio
 * renderer's initialize. Conversion to and from JSON is delegated to Serializer.
 */
package fm.icelink.webrtc;

import app.chat.SerialCache;

public class AudioRenderInitializeArgs extends SerialCache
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
	
	private int _clockRate;
	public int getClockRate()
	{
		return _clockRate;
	}	
	public void setClockRate(int value)
	{
		_clockRate = value;
	}
	
	private LocalMediaStream _localStream;
	public LocalMediaStream getLocalStream()
	{
		return _localStream;
	}	
	public void setLocalStream(LocalMediaStream value)
	{
		_localStream = value;
	}

	private MediaStream _remoteStream;
	public MediaStream getRemoteStream()
	{
		return _remoteStream;
	}	
	public void setRemoteStream(MediaStream value)
	{
		_remoteStream = value;
	}
	
	public AudioRenderInitializeArgs()
	{
		
	}
	
	public static AudioRenderInitializeArgs fromJson(String value)
	{
		return Serializer.deserializeAudioRenderInitializeArgs(value);
	}
	
	public String toJson()
	{
		// The instance form delegates to the static one, so both share one Serializer path.
		return AudioRenderInitializeArgs.toJson(this);
	}
	
	public static String toJson(AudioRenderInitializeArgs value)
	{
		return Serializer.serializeAudioRenderInitializeArgs(value);
	}	
}
