/*
 * Base for audio renderers. renderInternal applies mute or volume to each 16-bit PCM buffer and
 * then passes it to the subclass render. initializeInternal and destroyInternal each run their
 * abstract counterpart at most once, guarded by a flag under its own lock. mute and unmute flip a
 * locked flag and raise the matching event only when the state actually changes.
 */
package fm.icelink.webrtc;

import app.chat.ConsumerChain;
import app.chat.MathUtil;
import app.chat.MergeUtils;

public abstract class AudioRenderProvider extends RenderProvider
{
	private ConsumerChain<AudioRenderMutedArgs> _onMuted;
	public ConsumerChain<AudioRenderMutedArgs> addOnMuted(ConsumerChain<AudioRenderMutedArgs> value)
	{
		_onMuted = MergeUtils.merge(_onMuted, value);
		return value;
	}
	
	public void removeOnMuted(ConsumerChain<AudioRenderMutedArgs> value)
	{
		_onMuted = MergeUtils.split(_onMuted, value);
	}
	
	private ConsumerChain<AudioRenderUnmutedArgs> _onUnmuted;
	public ConsumerChain<AudioRenderUnmutedArgs> addOnUnmuted(ConsumerChain<AudioRenderUnmutedArgs> value)
	{
		_onUnmuted = MergeUtils.merge(_onUnmuted, value);
		return value;
	}
	
	public void removeOnUnmuted(ConsumerChain<AudioRenderUnmutedArgs> value)
	{
		_onUnmuted = MergeUtils.split(_onUnmuted, value);
	}
	
	private boolean __isMuted;
	private final Object __mutedLock = new Object();
	public boolean getIsMuted()
	{
		synchronized (__mutedLock)
		{
			return __isMuted;
		}
	}

	private volatile boolean __isRendering;
	public boolean getIsRendering()
	{
		return __isRendering;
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
	
	private float __volume = 1.0f;	
	public float getVolume()
	{
		return __volume;
	}
	public void setVolume(float value)
	{
		// Negative volumes become 0, which is silence. Values above 1 amplify and rely on the
		// clamping in renderInternal.
		__volume = MathUtil.max(value, 0.0f);
	}

	protected AudioRenderProvider()
	{
		
	}
	
	public abstract void initialize(AudioRenderInitializeArgs initializeArgs) throws Exception;

	private boolean __initialized = false;
	private final Object __initializedLock = new Object();
	public boolean getIsInitialized()
	{
		synchronized (__initializedLock)
		{
			return __initialized;
		}
	}
	
	boolean initializeInternal(AudioRenderInitializeArgs initializeArgs) throws Exception
	{
		synchronized (__initializedLock)
		{
			if (!__initialized)
			{
				// The flag is set before the subclass initialize runs, so if initialize throws the
				// provider still counts as initialized and a retry returns false.
				__initialized = true;
				
				// Clock rate and channels are stored before initialize, so the subclass can read
				// them through the getters during initialize.
				__clockRate = initializeArgs.getClockRate();
				__channels = initializeArgs.getChannels();
				
				initialize(initializeArgs);
				
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	public abstract void destroy();

	private boolean __destroyed = false;
	private final Object __destroyedLock = new Object();
	public boolean getIsDestroyed()
	{
		synchronized (__destroyedLock)
		{
			return __destroyed;
		}
	}

	boolean destroyInternal()
	{
		synchronized (__destroyedLock)
		{
			if (!__destroyed)
			{
				// Set before destroy runs, so a destroy that throws still counts as done.
				__destroyed = true;

				destroy();
				
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	public abstract void render(AudioBuffer buffer);

	public boolean mute()
	{
		synchronized (__mutedLock)
		{
			if (!__isMuted)
			{
				__isMuted = true;
			}
			else
			{
				return false;
			}
		}

		// The event is raised outside the lock, from a local copy of the chain, so handlers run
		// without the mute lock held.
		final ConsumerChain<AudioRenderMutedArgs> onMuted = _onMuted;
		if (onMuted != null)
		{
			AudioRenderMutedArgs x = new AudioRenderMutedArgs();
			x.setRenderProvider(this);
			onMuted.invoke(x);
		}

		return true;
	}

	public boolean unmute()
	{
		synchronized (__mutedLock)
		{
			if (__isMuted)
			{
				__isMuted = false;
			}
			else
			{
				return false;
			}
		}

		final ConsumerChain<AudioRenderUnmutedArgs> onUnmuted = _onUnmuted;
		if (onUnmuted != null)
		{
			AudioRenderUnmutedArgs x = new AudioRenderUnmutedArgs();
			x.setRenderProvider(this);
			onUnmuted.invoke(x);
		}

		return true;
	}

	/**
	 * __isRendering is true only while this method runs, and finally clears it even if render
	 * throws.
	 */
	void renderInternal(AudioBuffer buffer)
	{
		try
		{
			// SET RENDERING LOCK
			__isRendering = true;
			
			// Mute takes priority over volume. A muted buffer goes through buffer.mute and is
			// still passed to render rather than skipped.
			if (this.getIsMuted())
			{
				buffer.mute();
			}
			else if (this.getVolume() != 1.0f)
			{
				// 16-bit
				for (int i = buffer.getIndex(); i < buffer.getIndex() + buffer.getLength(); i = i + 2)
				{
					// Each pair of bytes is one sample. For example, 20000 at volume 2.0 becomes
					// 40000 and is clamped to 32767, while volume 0.5 halves it to 10000.
					float audioSample = SoundUtility.readPcmShort(buffer.getData(), i);
					audioSample = audioSample * getVolume();
							
					// OVERFLOW
			        if (audioSample > 32767)
			        {
			        	audioSample = 32767;
			        }
			        else if (audioSample < -32768)
			        {
			        	audioSample = -32768;
			        }

					SoundUtility.writePcmShort((short)audioSample, buffer.getData(), i);
				}
			}
				
			render(buffer);
		}
		finally
		{
			// CLEAR RENDERING LOCK
			__isRendering = false;
		}
	}
}
