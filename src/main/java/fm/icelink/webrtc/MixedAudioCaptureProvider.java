/*
 * Builds an AudioMixer in initialize from the desired clock rate and channels, then, once started,
 * passes each mixed frame the mixer emits to the base provider's raiseFrame. Initialize must run
 * before start or stop, since both use the mixer, and destroy clears it.
 */
package fm.icelink.webrtc;

import app.chat.ConsumerChain;

/**
 * Represents a capture provider which raises the audio frames mixed by an AudioMixer.
 */
public class MixedAudioCaptureProvider extends AudioCaptureProvider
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

	private ConsumerChain<AudioBuffer> __frameHandler;

	@Override
	public String getLabel()
	{
		return "Mixed Audio Capture";
	}

	@Override
	public String[] getDeviceNames()
	{
		return new String[] { getLabel() };
	}

	@Override
	public void destroy()
	{
		__mixer = null;
	}

	@Override
	public void initialize(AudioCaptureInitializeArgs initializeOptions)
	{
		__mixer = new AudioMixer(super.getDesiredClockRate(), super.getDesiredChannels(), 20);
	}

	@Override
	public boolean start()
	{
		var s = this;
		__mixer.removeOnFrame(new ConsumerChain<AudioBuffer>()
		{
			@Override
			public void invoke(AudioBuffer e)
			{
				try
				{
					s.onMixerFrame(e);
				}
				catch(Exception ex)
				{

				}
			}
		});
		// The handler is kept in __frameHandler so stop can detach this same instance, and any
		// exception from raising a frame is swallowed inside the callback.
		__mixer.addOnFrame(__frameHandler = new ConsumerChain<AudioBuffer>()
		{
			@Override
			public void invoke(AudioBuffer e)
			{
				try
				{
					s.onMixerFrame(e);
				}
				catch(Exception ex)
				{

				}
			}
		});
		__mixer.start();
		return true;
	}

	@Override
	public void stop()
	{
		__mixer.stop();
		__mixer.removeOnFrame(__frameHandler);
	}

	private void onMixerFrame(AudioBuffer audioBuffer)
	{
		super.raiseFrame(audioBuffer);
	}
}
