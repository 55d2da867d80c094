package fm.icelink;

import app.chat.DynamicObject;

class ICEAcceptCompleteArgs extends DynamicObject
{
    /**
     * Gets the offer/answer accepted.
     */
    public OfferAnswer getOfferAnswer(){
        return _offerAnswer;
    }
    private OfferAnswer _offerAnswer;

    /**
     * Creates an accept complete message.
     */
    public ICEAcceptCompleteArgs()
    {

    }

    /**
     * Sets the offer/answer accepted.
     *
     * @param offerAnswer The offer/answer accepted.
     */
    void setOfferAnswer(OfferAnswer offerAnswer)
    {
        _offerAnswer = offerAnswer;
    }
}
