package fm.icelink.webrtc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.chat.LogDispatcher;

/**
 * Provides definitions for the external dependencies used in IceLink.
 */
public class DefaultAndroidProviders
{ 
	@Deprecated
	public static void setAndroidActivity(Activity activity)
	{
		setAndroidContext(activity);
	}
	
	public static void setAndroidContext(Context context)
	{
		// Keeps the application context rather than the one passed in, so no Activity is held in a
		// static field. A null context throws.
		_applicationContext = context.getApplicationContext();
	}
	
	public static Context getAndroidContext()
	{
		return _applicationContext;
	}
	
	public static void runOnUIThread(Runnable runnable)
	{
		runOnUIThread(false, runnable);
	}
	
	/**
	 * Runs on the main thread. On the main thread it runs inline, and any exception is rethrown.
	 * Otherwise it posts. If synchronous, it waits for the run to finish and rethrows its
	 * exception. If not, it returns at once and the exception is dropped.
	 */
	public static void runOnUIThread(boolean synchronous, Runnable runnable)
	{
		final Object block = new Object();
		final boolean forceSync = synchronous;

		RunnableWithException uiRunnable = new RunnableWithException()
		{
			private Exception exception;
			public Exception getException() { return exception; }

			public void run()
			{
				try
				{
					runnable.run();
				}
				catch(Exception ex)
				{
					exception = ex;
				}
				if(forceSync)
				{
					synchronized(block)
					{
						block.notify();
					}
				}
			}
		};

		boolean complete = synchronous;

		Looper mainLooper = Looper.getMainLooper();

		if(mainLooper.getThread() == Thread.currentThread())
		{
			uiRunnable.run();
			complete = true;
		}
		else
		{
			// The lock is taken before posting, so the runnable cannot notify before wait starts.
			// The UI thread blocks on this monitor until wait releases it.
			synchronized(block)
			{
				new Handler(mainLooper).post(uiRunnable);
	
				if(synchronous)
				{
					try
					{
						block.wait();
					}
					catch (Exception ex)
					{
						// Not expected.
						ex.printStackTrace();
					}
				}
			}
		}

		// Forward the exception from the UI thread if a synchronous 
		// call is made.
		if(complete)
		{
			Exception exception = uiRunnable.getException();
			if(exception != null)
			{
				throw sneakyThrow(exception);
			}
		}
	}
	
	/**
	 * Creates a new default audio capture provider.
	 * @return A new default audio capture provider.
	 */
	public static AudioCaptureProvider getAudioCaptureProvider()
	{
		// Returns null until setAndroidContext has been called.
		if (_applicationContext == null)
		{
			LogDispatcher.error("Could not create default audio capture provider. An Android context must first be supplied by calling DefaultProviders.setAndroidContext(...).");
			return null;
		}
		return new AndroidAudioCaptureProvider(_applicationContext);
	}
	
	/**
	 * Creates a new default video capture provider.
	 * @return A new default video capture provider.
	 */
	public static VideoCaptureProvider getVideoCaptureProvider(LayoutScale viewScale)
	{
		if (_applicationContext == null)
		{
			LogDispatcher.error("Could not create default video capture provider. An Android context must first be supplied by calling DefaultProviders.setAndroidContext(...).");
			return null;
		}
		return new AndroidVideoCaptureProvider(_applicationContext, viewScale);
	}
	
	/**
	 * Creates a new default audio render provider.
	 * @return A new default audio render provider.
	 */
	public static AudioRenderProvider getAudioRenderProvider()
	{
		// Unlike the other factories, this one needs no context.
		return new AndroidAudioRenderProvider();
	}
	
	/**
	 * Creates a new default video render provider.
	 * @return A new default video render provider.
	 */
	public static VideoRenderProvider getVideoRenderProvider(LayoutScale viewScale)
	{
		if (_applicationContext == null)
		{
			LogDispatcher.error("Could not create default video capture provider. An Android context must first be supplied by calling DefaultProviders.setAndroidContext(...).");
			return null;
		}
		return new OpenGLVideoRenderProvider(_applicationContext, viewScale);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	///////////////////////////////////
	// MEMBERS
	///

	private static Context _applicationContext = null;
	
	interface RunnableWithException extends Runnable
	{
		public Exception getException();
	}
}
