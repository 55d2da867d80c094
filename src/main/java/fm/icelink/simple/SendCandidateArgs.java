package fm.icelink.simple;

import fm.icelink.Candidate;

import app.chat.DynamicObject;
import app.chat.ConsumerChain;

/**
 * Event arguments for a SendCandidate request.
 */
public class SendCandidateArgs extends DynamicObject {

	private Candidate _candidate;
	/**
	 * Gets the candidate associated with the request.
	 * @return The candidate associated with the request.
	 */
	public Candidate getCandidate() {
		return _candidate;
	}
	/**
	 * The setter is private, so the candidate is fixed by the constructor and cannot be replaced
	 * afterwards.
	 */
	private void setCandidate(Candidate candidate) {
		_candidate = candidate;
	}

	private ConsumerChain<SendCandidateCompleteArgs> _onComplete;
	/**
	 * Gets the event handler for completion, if any.
	 * @return The event handler for completion, if any.
	 */
	public ConsumerChain<SendCandidateCompleteArgs> getOnComplete() {
		return _onComplete;
	}

	private ConsumerChain<SendCandidateFailureArgs> _onFailure;
	/**
	 * Gets the event handler for failure, if any.
	 * @return The event handler for failure, if any.
	 */
	public ConsumerChain<SendCandidateFailureArgs> getOnFailure() {
		return _onFailure;
	}

	private ConsumerChain<SendCandidateSuccessArgs> _onSuccess;
	/**
	 * Gets the event handler for success, if any.
	 * @return The event handler for success, if any.
	 */
	public ConsumerChain<SendCandidateSuccessArgs> getOnSuccess() {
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
	 * The setter is private, so the peer ID is fixed by the constructor, like the candidate.
	 */
	private void setPeerClientId(String peerClientId) {
		_peerClientId = peerClientId;
	}

	/**
	 * Creates an instance of the <see cref="SendCandidateArgs" /> class.
	 * @param peerClientId The ID of the remote peer client.
	 * @param candidate The candidate to send.
	 */
	public SendCandidateArgs(String peerClientId, Candidate candidate) throws Exception {
		// Both arguments are checked before either is stored. An empty peer ID passes, because
		// only null is rejected here.
		if (peerClientId == null) {
			throw new Exception("peerClientId cannot be null.");
		}
		if (candidate == null) {
			throw new Exception("candidate cannot be null.");
		}
		setPeerClientId(peerClientId);
		setCandidate(candidate);
	}

	/**
	 * Unlike the peer ID and candidate, the handlers stay public and can be set or cleared after
	 * construction.
	 */
	public void setOnComplete(ConsumerChain<SendCandidateCompleteArgs> handler) {
		_onComplete = handler;
	}

	public void setOnFailure(ConsumerChain<SendCandidateFailureArgs> handler) {
		_onFailure = handler;
	}

	public void setOnSuccess(ConsumerChain<SendCandidateSuccessArgs> handler) {
		_onSuccess = handler;
	}

}
