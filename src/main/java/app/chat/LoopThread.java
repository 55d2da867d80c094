package app.chat;

/**
 * Runs a loop callback on its own thread. The callback gets this task, which carries the args
 * and payload it needs. begin and end mark one pass of a loop; a Java thread
 * needs nothing done there.
 */
public class LoopThread {

	private final ConsumerChain<LoopThread> loop;
	private boolean daemon;
	private boolean async = true;
	private Object args;
	private Object payload;
	private Thread thread;

	public LoopThread(ConsumerChain<LoopThread> loop) {
		this(loop, false);
	}

	public LoopThread(ConsumerChain<LoopThread> loop, boolean daemon) {
		this.loop = loop;
		this.daemon = daemon;
	}

	/** Runs the loop on a new thread, or on the calling thread when async is off. */
	public void start() {
		if (!async) {
			loop.invoke(this);
			return;
		}
		final LoopThread task = this;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loop.invoke(task);
			}
		});
		thread.setDaemon(daemon);
		thread.start();
	}

	public void setDaemon(boolean daemon) {
		this.daemon = daemon;
	}

	public boolean getDaemon() {
		return daemon;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public boolean getAsync() {
		return async;
	}

	public Object getArgs() {
		return args;
	}

	public void setArgs(Object args) {
		this.args = args;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public void begin() {
	}

	public void end() {
	}

	/** Sleeps the calling thread; an interrupt ends the sleep early and stays set. */
	public static void sleep(int milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
