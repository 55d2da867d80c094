package fm.icelink.simple;

import app.chat.DynamicObject;
import app.chat.ConsumerChain;

/**
 * Event arguments for a Register request.
 */
public class RegisterArgs extends DynamicObject {

	/**
	 * Each handler field stays null until its setter is called, and null means no handler, as the
	 * "if any" getters say.
	 */
	private ConsumerChain<CandidateArgs> _onCandidate;
	/**
	 * Gets the event handler for candidate events, if any.
	 * @return The event handler for candidate events, if any.
	 */
	public ConsumerChain<CandidateArgs> getOnCandidate() {
		return _onCandidate;
	}

	private ConsumerChain<RegisterCompleteArgs> _onComplete;
	/**
	 * Gets the event handler for completion, if any.
	 * @return The event handler for completion, if any.
	 */
	public ConsumerChain<RegisterCompleteArgs> getOnComplete() {
		return _onComplete;
	}

	private ConsumerChain<RegisterFailureArgs> _onFailure;
	/**
	 * Gets the event handler for failure, if any.
	 * @return The event handler for failure, if any.
	 */
	public ConsumerChain<RegisterFailureArgs> getOnFailure() {
		return _onFailure;
	}

	private ConsumerChain<OfferAnswerArgs> _onOfferAnswer;
	/**
	 * Gets the event handler for offer/answer events, if any.
	 * @return The event handler for offer/answer events, if any.
	 */
	public ConsumerChain<OfferAnswerArgs> getOnOfferAnswer() {
		return _onOfferAnswer;
	}

	private ConsumerChain<PeerRegisterArgs> _onPeerRegister;
	/**
	 * Gets the event handler for peer registrations, if any.
	 * @return The event handler for peer registrations, if any.
	 */
	public ConsumerChain<PeerRegisterArgs> getOnPeerRegister() {
		return _onPeerRegister;
	}

	private ConsumerChain<PeerUnregisterArgs> _onPeerUnregister;
	/**
	 * Gets the event handler for peer unregistrations, if any.
	 * @return The event handler for peer unregistrations, if any.
	 */
	public ConsumerChain<PeerUnregisterArgs> getOnPeerUnregister() {
		return _onPeerUnregister;
	}

	private ConsumerChain<RegisterSuccessArgs> _onSuccess;
	/**
	 * Gets the event handler for success, if any.
	 * @return The event handler for success, if any.
	 */
	public ConsumerChain<RegisterSuccessArgs> getOnSuccess() {
		return _onSuccess;
	}

	/**
	 * None of the setters check their argument: passing null clears that handler, and setting one
	 * again replaces the previous chain.
	 */
	public void setOnCandidate(ConsumerChain<CandidateArgs> handler) {
		_onCandidate = handler;
	}

	public void setOnComplete(ConsumerChain<RegisterCompleteArgs> handler) {
		_onComplete = handler;
	}

	public void setOnFailure(ConsumerChain<RegisterFailureArgs> handler) {
		_onFailure = handler;
	}

	public void setOnOfferAnswer(ConsumerChain<OfferAnswerArgs> handler) {
		_onOfferAnswer = handler;
	}

	public void setOnPeerRegister(ConsumerChain<PeerRegisterArgs> handler) {
		_onPeerRegister = handler;
	}

	public void setOnPeerUnregister(ConsumerChain<PeerUnregisterArgs> handler) {
		_onPeerUnregister = handler;
	}

	public void setOnSuccess(ConsumerChain<RegisterSuccessArgs> handler) {
		_onSuccess = handler;
	}

}
