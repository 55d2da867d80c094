package fm.icelink.simple;

import fm.icelink.OfferAnswer;

import app.chat.DynamicObject;

/**
 * Event arguments for a successful SendOfferAnswer request.
 */
public class SendOfferAnswerSuccessArgs extends DynamicObject {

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
	 * Copies the sent offer/answer and peer ID, so one success handler can serve many requests.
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
