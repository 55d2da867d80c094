package app.chat;

import java.util.Timer;

/**
 * Creates a delay before a callback is invoked.
 */
public class DelayedCallback extends BaseTimer
{
	private ConsumerChain<Object> callback;
	private Timer timer;
	private Object state;
	private Object lock = new Object();
	private int delay = 0;

	/**
	 * Creates a new DelayedCallback instance.
	 *
	 * @param callback Callback to call when the timeout has elapsed.
	 * @param state    State to pass to the callback.
	 */
	public DelayedCallback(ConsumerChain<Object> callback, Object state)
	{
		super();

		this.callback = callback;
		this.state = state;
	}

	/**
	 * Starts the timer.
	 *
	 * @param delay The delay in milliseconds.
	 */
	public void start(final int delay)
	{
		try
		{
			synchronized(lock)
			{
				// Only one pending timer per instance. Calling start again before it fires or is
				// stopped throws.
				if(timer != null)
					throw new Exception("Timer is currently active.");

				this.delay = delay;

				// The task is scheduled after the full delay: the callers use it as a timeout.
				int dueTime = delay;
				timer = new Timer();
				timer.schedule(new TimerTaskAdapter(this), dueTime);
			}
		}
		catch(Throwable t)
		{
			// Rethrows the checked Exception without declaring it.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns false when no timer is running.
	 */
	public boolean stop()
	{
		synchronized(lock)
		{
			if(timer != null)
			{
				timer.cancel();
				timer = null;
				return true;
			}
		}

		return false;
	}

	final void onTimer()
	{
		synchronized(lock)
		{
			if(delay >= 0)
			{
				// stop() returns true only while the timer is still active. So the callback runs
				// at most once per start, and never after stop.
				if(stop() && callback != null)
					callback.invoke(state);
			}
		}
	}

	/**
	 * Rethrows the given throwable unchanged without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
