package fm.icelink.simple;

import fm.icelink.Candidate;

import app.chat.DynamicObject;

/**
 * Event arguments for a successful SendCandidate request.
 */
public class SendCandidateSuccessArgs extends DynamicObject {

	/**
	 * Copies the sent candidate and peer ID, so one success handler can serve many requests.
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
	 * The setters are package-private; handlers can only read these values.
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
