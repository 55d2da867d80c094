package fm.icelink.simple;

import app.chat.DynamicObject;

/**
 * Event arguments for a successful Register request.
 */
public class RegisterSuccessArgs extends DynamicObject {

	private Client _client;
	/**
	 * Gets the client associated with the Register request.
	 * @return The client associated with the Register request.
	 */
	public Client getClient() {
		return _client;
	}
	/**
	 * The client and client ID setters are package-private, so only this package fills in the
	 * result that handlers read.
	 */
	void setClient(Client client) {
		_client = client;
	}

	private String _clientId;
	/**
	 * Gets the client ID that was registered.
	 * @return The client ID that was registered.
	 */
	public String getClientId() {
		return _clientId;
	}
	void setClientId(String clientId) {
		_clientId = clientId;
	}

}
