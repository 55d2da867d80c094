package fm.icelink.simple;

import app.chat.DynamicObject;

/**
 * Event arguments for a failed Register request.
 */
public class RegisterFailureArgs extends DynamicObject {

	private Client _client;
	/**
	 * Gets the client associated with the Register request.
	 * @return The client associated with the Register request.
	 */
	public Client getClient() {
		return _client;
	}
	/**
	 * The client and exception setters are package-private, so handlers read the failure details
	 * but cannot change them.
	 */
	void setClient(Client client) {
		_client = client;
	}

	private Exception _exception;
	/**
	 * Gets the exception that caused the Register request to fail.
	 * @return The exception that caused the Register request to fail.
	 */
	public Exception getException() {
		return _exception;
	}
	void setException(Exception exception) {
		_exception = exception;
	}

}
