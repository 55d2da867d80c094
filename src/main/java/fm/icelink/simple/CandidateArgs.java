package fm.icelink.simple;

import fm.icelink.Candidate;

import app.chat.DynamicObject;

/**
 * Represents the details of a candidate event raised by a {@link Client}.
 */
public class CandidateArgs extends DynamicObject {

    /**
     * Set by Client through the package-private setters before the candidate handler chain is
     * invoked; handlers only read these values.
     */
    private Candidate _candidate;
    private Client _client;
    /**
     * ID of the peer that sent the candidate, taken from the received message's client ID.
     */
    private String _peerClientId;

    /**
     * Gets the candidate.
     */
    public Candidate getCandidate() {
        return _candidate;
    }

    /**
     * Gets the client.
     */
    public Client getClient() {
        return _client;
    }

    /**
     * Gets the peer client ID.
     */
    public String getPeerClientId() {
        return _peerClientId;
    }

    /*
     * Sets the candidate.
     */
    void setCandidate(Candidate value) {
        _candidate = value;
    }

    /*
     * Sets the client.
     */
    void setClient(Client value) {
        _client = value;
    }

    /*
     * Sets the peer client ID.
     */
    void setPeerClientId(String value) {
        _peerClientId = value;
    }
}
