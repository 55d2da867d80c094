/*
 * Mixes 16-bit PCM from any number of named sources into one stream and hands each mixed frame to
 * the onFrame consumers. Callers feed audio through addSourceFrame, which routes it to an
 * AudioMixerSource that converts it to the mixer's rate and channels and queues it. A daemon
 * thread started by start reads one queued frame per source every packet time, sums the frames
 * with clamping, and raises onFrame. The source map is shared between callers and the mixer thread
 * under __sourcesLock. _threadActive is set by start and cleared by stop or a loop failure, and it
 * decides whether the thread keeps running.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.LoopThread;
import app.chat.ByteArrays;
import app.chat.ConsumerChain;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.LogDispatcher;
import app.chat.MergeUtils;
import app.chat.Stopwatch;
import app.chat.Strings;

public class AudioMixer
{
	private ConsumerChain<AudioBuffer> _onFrame;
	public ConsumerChain<AudioBuffer> addOnFrame(ConsumerChain<AudioBuffer> value)
	{
		_onFrame = MergeUtils.merge(_onFrame, value);
		return value;
	}
	
	/**
	 * Volatile, so the mixer thread sees a cleared flag without taking the lock; the lock only
	 * makes the check-and-set in start and stop atomic.
	 */
	private volatile boolean _threadActive = false;
	private Object _threadActiveLock = new Object();

	private int __clockRate;
	public int getClockRate()
	{
		return __clockRate;
	}

	private int __channels;
	public int getChannels()
	{
		return __channels;
	}

	private int __packetTime;
	public int getPacketTime()
	{
		return __packetTime;
	}	

	public AudioMixer(int clockRate, int channels, int packetTime)
	{
		// SET PROPERTIES
		__clockRate = clockRate;
		__channels = channels;
		__packetTime = packetTime;
	}

	private HashMap<String, AudioMixerSource> __sources = new HashMap<String, AudioMixerSource>();
	private Object __sourcesLock = new Object();

	public boolean start()
	{
		synchronized (_threadActiveLock)
		{
			// A second start while running returns false and creates no second thread.
			if (_threadActive)
			{
				return false;
			}
			else
			{
				_threadActive = true;
			}
		}

		final AudioMixer mixer = this;

		final LoopThread thread = new LoopThread(new ConsumerChain<LoopThread>()
		{
			@Override
			public void invoke(LoopThread tag)
			{
				try
				{
					mixer.loop(tag);
				}
				catch (Exception ex)
				{
					// A failing loop clears the active flag, so start can be called again.
					LogDispatcher.error(Strings.concat("Audio mixer loop failed: ", ex.toString()));
					synchronized (_threadActiveLock)
					{
						_threadActive = false;
					}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();

		LogDispatcher.info("Started audio mixer.");
		return true;
	}

	private void loop(LoopThread thread)
	{
		// Holds one packet of 16-bit samples: clockRate × channels × 2 × packetTime ÷ 1000 bytes,
		// e.g. 48000 × 2 × 2 × 0.02 = 3840 for 20 ms stereo. The same array is refilled for every
		// frame.
		final byte[] buffer = new byte[(int)(this.__clockRate * this.__channels * 2 * (this.__packetTime / 1000.0))]; // SAMPLES PER MS * 2 BYTES PER SAMPLE
		final Stopwatch swLocal = new Stopwatch();
		swLocal.start();
		long nextLocalTime = 0;
		// Multiplier that turns stopwatch ticks into milliseconds.
		final double localTimeConversion = 1000.0 / Stopwatch.frequency();

		while (_threadActive)
		{                      
			// PERFORM MIXING AND SENDING
			double nextLocalTime2 = swLocal.elapsed() * localTimeConversion;
			// Emits one frame per packet time until the frame clock catches up with elapsed time,
			// so a late wake-up produces several frames in a row. For example, after 45 ms with 20
			// ms packets, frames for 0, 20 and 40 are produced and the clock moves to 60.
			while (nextLocalTime < nextLocalTime2)
			{
				Iterable<AudioMixerSource> sources2;
				{
					// The sources are copied under the lock, so reading, mixing and onFrame run
					// without holding it and callers can add or remove sources meanwhile.
					ArrayList<AudioMixerSource> sources = new ArrayList<AudioMixerSource>(); // A SAFE LIST OF SOURCES
					synchronized (__sourcesLock)
					{
						for (AudioMixerSource source : HashMapUtil.values(__sources))
						{
							sources.add(source);
						}
					}
					sources2 = sources;
				}

				// FILL THE BUFFER WITH ZEROS INITIALLY
				ByteArrays.fill(buffer, 0, ArrayHelper.length(buffer), 0);

				// LOOP THROUGH VOICES
				for (AudioMixerSource source : sources2)
				{
					// READ FROM THE SOURCE
					byte[] inputBuffer = source.read();

					// CHECK FOR FRAME
					if (inputBuffer != null)
					{
						// MIXES SAMPLE BY SAMPLE (16-BIT, CLAMPED). A SHORTER INPUT ADDS ONLY ITS
						// OWN LENGTH, AND A LONGER ONE IS CUT AT THE BUFFER LENGTH.
						for (int i = 0; i + 1 < ArrayHelper.length(buffer); i += 2)
						{
							// CHECK IF WITHIN INPUT BUFFER RANGE
							if (i + 1 < ArrayHelper.length(inputBuffer))
							{
								// MIX THE AUDIO BUFFERS
								SoundUtility.writePcmShort((short)Math.max(-32768, Math.min(32767, SoundUtility.readPcmShort(buffer, i) + SoundUtility.readPcmShort(inputBuffer, i))), buffer, i);
							}
						}
					}
				}

				// HANDLE THE MIXED FRAME
				final ConsumerChain<AudioBuffer> onFrame = _onFrame;
				// The chain is read once into a local, so a concurrent removeOnFrame cannot clear
				// it between the null check and the call.
				if (onFrame != null)
				{
					onFrame.invoke(new AudioBuffer(buffer, 0, ArrayHelper.length(buffer)));
				}

				// Advances by the nominal packet time rather than measured time, so over the long
				// run the frame count follows the stopwatch.
				nextLocalTime += this.__packetTime;
			}

			// WAIT ONE PACKET TIME BEFORE CHECKING AGAIN
			LoopThread.sleep(this.__packetTime);
		}

		swLocal.stop();
	}

	/**
	 * Registers a source whose frames will be converted from the given clock rate and channel
	 * count to the mixer's.
	 */
	public void addSource(String id, int clockRate, int channels)
	{
		AudioMixerSource source = new AudioMixerSource(clockRate, channels, getClockRate(), getChannels());

		synchronized (__sourcesLock)
		{
			HashMapUtil.put(__sources, id, source);
		}

		LogDispatcher.info(Strings.concat("Added audio mixer source: ", id));
	}

	public boolean addSourceFrame(String sourceId, AudioBuffer buffer)
	{
		// GET THE APPROPRIATE SOURCE
		AudioMixerSource source;
		synchronized (__sourcesLock)
		{
			Holder<AudioMixerSource> holder = new Holder<AudioMixerSource>(null);
			boolean found = HashMapUtil.getInto(__sources, sourceId, holder);
			source = holder.getValue();
			if (!found)
			{
				source = null;
			}
			if (source == null)
			{
				// An unknown id gets a source already in the mixer's format, so its frames are
				// queued without rate or channel conversion. Call addSource first when the input
				// format differs.
				source = new AudioMixerSource(getClockRate(), getChannels(), getClockRate(), getChannels());
				HashMapUtil.put(__sources, sourceId, source);
				LogDispatcher.info(Strings.concat("Added audio mixer source matching output clock rate and channels: ", sourceId));
			}
		}

		// WRITE TO THE SOURCE
		boolean success = source.write(buffer);
                        
		// LOG FAILURE TO RESAMPLE BUFFER
		if (!success)
		{
			LogDispatcher.error(Strings.format("Could not resample audio buffer for {0} in audio mixer.", sourceId));
		}
                        
		// False means the conversion failed and the frame was not queued.
		return success;
	}

	public void removeOnFrame(ConsumerChain<AudioBuffer> value)
	{
		_onFrame = MergeUtils.split(_onFrame, value);
	}

	public void removeSource(String id)
	{
		synchronized (__sourcesLock)
		{
			HashMapUtil.remove(__sources, id);
		}

		LogDispatcher.info(Strings.concat("Removed audio mixer source: ", id));
	}

	/**
	 * Only clears the flag. The mixer thread finishes its current catch-up pass and sleep before
	 * it exits, so frames may still arrive briefly after stop returns.
	 */
	public boolean stop()
	{
		synchronized (_threadActiveLock)
		{
			if (!_threadActive)
			{
				return false;
			}
			else
			{
				_threadActive = false;
			}
		}

		LogDispatcher.info("Stopped audio mixer.");
		return true;
	}
}
