/*
 * Per-source queue for the mixer. write converts each incoming buffer to the target rate and
 * channel count and stores a copy in a five-slot ring. read takes the next slot in turn. The read
 * and write positions advance independently and wrap at five, with no comparison between them.
 */
package fm.icelink.webrtc;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;

class AudioMixerSource
{
	private int __targetChannels;
	public int getTargetChannels()
	{
		return __targetChannels;
	}

	private int __targetClockRate;
	public int getTargetClockRate()
	{
		return __targetClockRate;
	}

	private int __channels;
	public int getChannels()
	{
		return __channels;
	}
	
	private int __clockRate;
	public int getClockRate()
	{
		return __clockRate;
	}
	
	private Resampler __resampler;

	private int __readIndex;
	private int __writeIndex;

	public AudioMixerSource(int clockRate, int channels, int targetClockRate, int targetChannels)
	{
		__clockRate = clockRate;
		__channels = channels;
		__targetClockRate = targetClockRate;
		__targetChannels = targetChannels;

		// The resampler exists only when the rates differ; otherwise write passes null to
		// resampleAndConvert.
		if (clockRate != targetClockRate)
		{
			__resampler = new Resampler(clockRate, targetClockRate);
		}

		__ring = new AudioMixerSourceBuffer[5];
		for (int i = 0; i < ArrayHelper.length(__ring); ++i)
		{
			__ring[i] = new AudioMixerSourceBuffer();
		}
	}

	private AudioMixerSourceBuffer[] __ring;

	public byte[] read()
	{
		byte[] frame = __ring[__readIndex].get();

		// Advances even when the slot gave null, so each mixer frame consumes exactly one slot.
		++__readIndex;
		if (__readIndex == ArrayHelper.length(__ring))
		{
			__readIndex = 0;
		}

		return frame;
	}

	public boolean write(AudioBuffer buffer)
	{
		// RESAMPLE AND CONVERT CHANNELS IF NECESSARY
		if (!Resampler.resampleAndConvert(buffer, __resampler, __channels, __targetChannels))
		{
			return false;
		}

		// STORE THE BYTES
		__ring[__writeIndex].put(ByteArrays.copyRange(buffer.getData(), buffer.getIndex(), buffer.getLength()));

		++__writeIndex;
		if (__writeIndex == ArrayHelper.length(__ring))
		{
			__writeIndex = 0;
		}

		return true;
	}
}
