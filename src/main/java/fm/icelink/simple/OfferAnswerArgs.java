package fm.icelink.simple;

import fm.icelink.OfferAnswer;

import app.chat.DynamicObject;

/**
 * Represents the details of an offer-answer event raised by a {@link Client}.
 */
public class OfferAnswerArgs extends DynamicObject {

    /**
     * Filled in by Client through the package-private setters before the offer-answer handler
     * chain runs; handlers only read these values.
     */
    private Client _client;
    private OfferAnswer _offerAnswer;
    /**
     * ID of the peer that sent the offer-answer, taken from the received message's client ID.
     */
    private String _peerClientId;

    /**
     * Gets the client.
     */
    public Client getClient() {
        return _client;
    }

    /**
     * Gets the offer-answer.
     */
    public OfferAnswer getOfferAnswer() {
        return _offerAnswer;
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
     * Sets the offer-answer.
     */
    void setOfferAnswer(OfferAnswer value) {
        _offerAnswer = value;
    }

    /*
     * Sets the peer client ID.
     */
    void setPeerClientId(String value) {
        _peerClientId = value;
    }
}
