/*
 * Base for data-channel renderers that lets the subclass initialize and destroy hooks each run at
 * most once, even under concurrent calls, by guarding each with its own lock and flag.
 * initializeInternal and destroyInternal return true only on the call that actually ran the hook.
 */
package fm.icelink.webrtc;

abstract class DataChannelRenderProvider extends RenderProvider
{	
	private boolean __initialized;
	private boolean __destroyed;
	private Object __initializedLock;
	private Object __destroyedLock;

	protected DataChannelRenderProvider()
	{
		__initialized = false;
		__destroyed = false;

		__initializedLock = new Object();
		__destroyedLock = new Object();
	}

	public abstract void destroy();

	public abstract int render(DataChannelBuffer dataBuffer);
	
	/**
	 * The flag is set before initialize runs, so if initialize throws, later calls return false
	 * and never retry it.
	 */
	boolean initializeInternal(final DataChannelRenderInitializeArgs args)
	{
		synchronized (__initializedLock)
		{
			if (!__initialized)
			{
				__initialized = true;
				initialize(args);
				return true;
			}
		}

		return false;
	}

	public abstract void initialize(DataChannelRenderInitializeArgs args);

	boolean destroyInternal()
	{
		synchronized (__destroyedLock)
		{
			if (!__destroyed)
			{
				__destroyed = true;
				destroy();
				return true;
			}
		}

		return false;
	}

	public boolean getIsDestroyed()
	{
		synchronized (__destroyedLock)
		{
			return __destroyed;
		}
	}

	public boolean getIsInitialized()
	{
		synchronized (__initializedLock)
		{
			return __initialized;
		}
	}
}
