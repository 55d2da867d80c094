/*
 * Runs a Runnable and keeps any Exception it throws for getException. When waitForResult is set,
 * it notifies the shared lock afterward so the caller of runOnMainThread that is waiting on that
 * lock resumes.
 */
package app.chat;

final class ExecutionTask implements PreviewContainer.ExceptionRunnable {

	final Runnable runnable;
	final boolean waitForResult;
	final Object lock;

	ExecutionTask(Runnable runnable, boolean waitForResult, Object lock) {
		this.runnable = runnable;
		this.waitForResult = waitForResult;
		this.lock = lock;
	}

	private Exception exception;

	public Exception getException() {
		return this.exception;
	}

	public void run() {
		try {
			this.runnable.run();
		}
		catch (Exception ex) {
			this.exception = ex;
		}

		if (this.waitForResult) {
			synchronized (this.lock) {
				this.lock.notify();
			}
		}
	}
}
