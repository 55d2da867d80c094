package app.chat;

/**
 * The progress timer ProfileFragment stops once a picture upload ends. Nothing in the code starts
 * one, so there is only the shared instance to cancel.
 */
public class RadialTimer {
	private static final RadialTimer INSTANCE = new RadialTimer();
	PeriodicTimer timer;

	public static RadialTimer getInstance() {
		return INSTANCE;
	}

	public void cancel() {
		if (timer != null)
			timer.cancel();
	}
}
