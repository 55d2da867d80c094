package fm.icelink.simple;

import fm.icelink.OfferAnswer;

import app.chat.DynamicObject;
import app.chat.ConsumerChain;

/**
 * Event arguments for a SendOfferAnswer request.
 */
public class SendOfferAnswerArgs extends DynamicObject {

	private OfferAnswer _offerAnswer;
	/**
	 * Gets the offer/answer associated with the request.
	 * @return The offer/answer associated with the request.
	 */
	public OfferAnswer getOfferAnswer() {
		return _offerAnswer;
	}
	/**
	 * The setter is private, so the offer/answer is fixed by the constructor and cannot be
	 * replaced later.
	 */
	private void setOfferAnswer(OfferAnswer offerAnswer) {
		_offerAnswer = offerAnswer;
	}

	private ConsumerChain<SendOfferAnswerCompleteArgs> _onComplete;
	/**
	 * Gets the event handler for completion, if any.
	 * @return The event handler for completion, if any.
	 */
	public ConsumerChain<SendOfferAnswerCompleteArgs> getOnComplete() {
		return _onComplete;
	}

	private ConsumerChain<SendOfferAnswerFailureArgs> _onFailure;
	/**
	 * Gets the event handler for failure, if any.
	 * @return The event handler for failure, if any.
	 */
	public ConsumerChain<SendOfferAnswerFailureArgs> getOnFailure() {
		return _onFailure;
	}

	private ConsumerChain<SendOfferAnswerSuccessArgs> _onSuccess;
	/**
	 * Gets the event handler for success, if any.
	 * @return The event handler for success, if any.
	 */
	public ConsumerChain<SendOfferAnswerSuccessArgs> getOnSuccess() {
		return _onSuccess;
	}

	private String _peerClientId;
	/**
	 * Gets the ID of the remote peer client.
	 * @return The ID of the remote peer client.
	 */
	public String getPeerClientId() {
		return _peerClientId;
	}
	/**
	 * The setter is private, so the peer ID is set once, in the constructor.
	 */
	private void setPeerClientId(String peerClientId) {
		_peerClientId = peerClientId;
	}

	/**
	 * Creates an instance of the <see cref="SendOfferAnswerArgs" /> class.
	 * @param peerClientId The ID of the remote peer client.
	 * @param offerAnswer The offer/answer to send.
	 */
	public SendOfferAnswerArgs(String peerClientId, OfferAnswer offerAnswer) throws Exception {
		// Both arguments are checked before either is stored. An empty peer ID is accepted,
		// because only null is rejected.
		if (peerClientId == null) {
			throw new Exception("peerClientId cannot be null.");
		}
		if (offerAnswer == null) {
			throw new Exception("offerAnswer cannot be null.");
		}
		setPeerClientId(peerClientId);
		setOfferAnswer(offerAnswer);
	}

	/**
	 * The handlers stay publicly settable after construction, unlike the peer ID and offer/answer.
	 */
	public void setOnComplete(ConsumerChain<SendOfferAnswerCompleteArgs> handler) {
		_onComplete = handler;
	}

	public void setOnFailure(ConsumerChain<SendOfferAnswerFailureArgs> handler) {
		_onFailure = handler;
	}

	public void setOnSuccess(ConsumerChain<SendOfferAnswerSuccessArgs> handler) {
		_onSuccess = handler;
	}

}
