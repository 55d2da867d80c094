package fm.icelink.simple;

import app.chat.DynamicObject;

/**
 * Event arguments for after a Register request is complete.
 */
public class RegisterCompleteArgs extends DynamicObject {

	private Client _client;
	/**
	 * Gets the client associated with the Register request.
	 * @return The client associated with the Register request.
	 */
	public Client getClient() {
		return _client;
	}
	/**
	 * The setter is package-private, so only code in this package fills in the client; handlers
	 * can only read it.
	 */
	void setClient(Client client) {
		_client = client;
	}

}
