package app.chat;

/**
 * A monitor a sending thread waits on until it is woken or the time is up.
 */
public class SendSignal {

	public void wakeUp() {
		synchronized (this) {
			notifyAll();
		}
	}

	public void waitFor(int milliseconds) {
		synchronized (this) {
			try {
				wait(milliseconds);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
