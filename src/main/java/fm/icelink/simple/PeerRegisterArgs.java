package fm.icelink.simple;

import app.chat.DynamicObject;

/**
 * Represents the details of a peer register event raised by a {@link Client}.
 */
public class PeerRegisterArgs extends DynamicObject {

    /**
     * Set by Client before the peer-register handler chain runs; only readable by handlers.
     */
    private Client _client;
    /**
     * Taken from the client ID in the received register message.
     */
    private String _peerClientId;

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
