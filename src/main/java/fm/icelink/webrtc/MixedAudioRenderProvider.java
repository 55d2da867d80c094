package fm.icelink.webrtc;

import app.chat.Guid;
import app.chat.LogDispatcher;

/**
 * Represents a render provider which adds rendered audio frames to an AudioMixer as a mixer source.
 */
public class MixedAudioRenderProvider extends AudioRenderProvider
{
	/**
	 * Gets the mixer.
	 * @return The mixer.
	 */
	public AudioMixer getMixer()
	{
		return __mixer;
	}

	private AudioMixer __mixer;

	/**
	 * Gets the mixer source identifier.
	 * @return The mixer source identifier.
	 */
	public String getMixerSourceId()
	{
		return __mixerSourceId;
	}

	/**
	 * Keys this provider's frames in the mixer. Initialize, render and destroy must all use the
	 * same id.
	 */
	private String __mixerSourceId;

	/**
	 * Create a new instance of MixedAudioRenderProvider.
	 * @param mixer The mixer.
	 * @param sourceId The mixer source identifier.
	 */
	public MixedAudioRenderProvider(AudioMixer mixer, String sourceId)
	{
		__mixer = mixer;
		__mixerSourceId = sourceId;
	}

	/**
	 * Create a new instance of MixedAudioRenderProvider.
	 * @param mixer The mixer.
	 */
	public MixedAudioRenderProvider(AudioMixer mixer)
	{
		// A random id keeps each provider's source distinct in a shared mixer.
		this(mixer, Guid.random().toString());
	}

	@Override
	public void destroy()
	{
		__mixer.removeSource(__mixerSourceId);
	}

	@Override
	public void initialize(AudioRenderInitializeArgs initializeOptions)
	{
		// The source is registered with the render provider's own clock rate and channel count.
		__mixer.addSource(__mixerSourceId, super.getClockRate(), super.getChannels());
	}

	@Override
	public void render(AudioBuffer audioBuffer)
	{
		try
		{
			__mixer.addSourceFrame(__mixerSourceId, audioBuffer);
		}
		catch(Exception ex)
		{
			// Errors are logged rather than thrown, so a frame the mixer rejects does not break
			// the render path.
			LogDispatcher.error("Could not render frame to mixer.", ex);
		}
	}
}
