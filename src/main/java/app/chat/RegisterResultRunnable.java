package app.chat;

/**
 * Hands the registration id to the registrar's listener on the main thread.
 */
class RegisterResultRunnable implements Runnable {

	/**
	 * Field storing the enclosing {@link GcmRegisterTask} that performed the GCM registration.
	 */
	final GcmRegisterTask task;

	RegisterResultRunnable(GcmRegisterTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Runs on the main thread. The registrar's listener must not be null.
		task.outer.listener.onText(task.outer.registrationId);
	}
}
