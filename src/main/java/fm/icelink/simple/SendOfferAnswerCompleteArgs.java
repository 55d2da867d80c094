package fm.icelink.simple;

import fm.icelink.OfferAnswer;

import app.chat.DynamicObject;

/**
 * Event arguments for after a SendOfferAnswer request is complete.
 */
public class SendOfferAnswerCompleteArgs extends DynamicObject {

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
	 * Copies the request's offer/answer and peer ID, so a handler shared by several requests can
	 * tell which one completed.
	 */
	private OfferAnswer _offerAnswer;
	/**
	 * Gets the offer/answer associated with the request.
	 * @return The offer/answer associated with the request.
	 */
	public OfferAnswer getOfferAnswer() {
		return _offerAnswer;
	}
	/**
	 * The setters are package-private; handlers can only read these values.
	 */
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
