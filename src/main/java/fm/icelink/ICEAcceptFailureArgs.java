package fm.icelink;

import app.chat.DynamicObject;

class ICEAcceptFailureArgs extends DynamicObject
{
    /**
     * Gets the exception, if any, that caused the failure.
     */
    public Exception getException(){
        return _exception;
    }
    private Exception _exception;

    /**
     * Gets the original offer/answer accepted and the result.
     */
    public OfferAnswer getOfferAnswer(){
        return _offerAnswer;
    }
    private OfferAnswer _offerAnswer;

    /**
     * Creates an accept failure message.
     *
     */
    public ICEAcceptFailureArgs()
    {

    }

    /**
     * Sets the exception, if any, that caused the failure.
     *
     * @param value The exception, if any, that caused the failure.
     */
    void setException(Exception value)
    {
        _exception = value;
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
