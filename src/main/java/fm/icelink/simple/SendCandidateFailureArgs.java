package fm.icelink.simple;

import fm.icelink.Candidate;

import app.chat.DynamicObject;

/**
 * Event arguments for a SendCandidate failure.
 */
public class SendCandidateFailureArgs extends DynamicObject {

	/**
	 * Carries the candidate and peer ID with the exception, so a failure handler knows which send
	 * failed without keeping the request.
	 */
	private Candidate _candidate;
	/**
	 * Gets the candidate associated with the request.
	 * @return The candidate associated with the request.
	 */
	public Candidate getCandidate() {
		return _candidate;
	}
	/**
	 * The setters are package-private, so only this package fills in the failure details.
	 */
	void setCandidate(Candidate candidate) {
		_candidate = candidate;
	}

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

	private Exception _exception;
	/**
	 * Gets the exception that caused the request to fail.
	 * @return The exception that caused the request to fail.
	 */
	public Exception getException() {
		return _exception;
	}
	void setException(Exception exception) {
		_exception = exception;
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
