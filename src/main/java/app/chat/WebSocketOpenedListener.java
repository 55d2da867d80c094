package app.chat;

class WebSocketOpenedListener extends ConsumerChain {

	final BayeuxClient owner;
	final BayeuxClient client;

	WebSocketOpenedListener(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	/**
	 * A wrong argument type throws ClassCastException here, outside the try.
	 */
	public void invoke(Object arg) {
		handle((SettingsHolder) arg);
	}

	/**
	 * Exceptions from handleSettings are caught and logged here, not passed on.
	 */
	public void handle(final SettingsHolder data) {
		try {
			this.client.handleSettings(data);
		}
		catch (Exception ex) {
			LogDispatcher.warn("Could not apply received settings.", ex);
		}

	}
}
