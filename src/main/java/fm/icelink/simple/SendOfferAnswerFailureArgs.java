package fm.icelink.simple;

import fm.icelink.OfferAnswer;

import app.chat.DynamicObject;

/**
 * Event arguments for a SendOfferAnswer failure.
 */
public class SendOfferAnswerFailureArgs extends DynamicObject {

	private Client _client;
	/**
	 * Gets the client associated with the request.
	 * @return The client associated with the request.
	 */
	public Client getClient() {
		return _client;
	}
	void setClient(Client client) {
		_client = client;
	}

	/**
	 * Carries the exception together with the offer/answer and peer ID, so a failure handler can
	 * tell which send failed.
	 */
	private Exception _exception;
	/**
	 * Gets the exception that caused the request to fail.
	 * @return The exception that caused the request to fail.
	 */
	public Exception getException() {
		return _exception;
	}
	/**
	 * The setters are package-private, so only this package fills in the failure details.
	 */
	void setException(Exception exception) {
		_exception = exception;
	}

	private OfferAnswer _offerAnswer;
	/**
	 * Gets the offer/answer associated with the request.
	 * @return The offer/answer associated with the request.
	 */
	public OfferAnswer getOfferAnswer() {
		return _offerAnswer;
	}
	void setOfferAnswer(OfferAnswer offerAnswer) {
		_offerAnswer = offerAnswer;
	}

	private String _peerClientId;
	/**
	 * Gets the ID of the remote peer client.
	 * @return The ID of the remote peer client.
	 */
	public String getPeerClientId() {
		return _peerClientId;
	}
	void setPeerClientId(String peerClientId) {
		_peerClientId = peerClientId;
	}

}
