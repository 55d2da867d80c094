package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

class ICEAcceptArgs extends DynamicObject
{
    /**
     * Gets the offer/answer being accepted.
     */
    public OfferAnswer getOfferAnswer(){
        return _offerAnswer;
    }
    private OfferAnswer _offerAnswer;

    /**
     * Gets the callback to be called once accept is complete.
     */
    public ConsumerChain<ICEAcceptCompleteArgs> getOnComplete(){
        return _onComplete;
    }
    private ConsumerChain<ICEAcceptCompleteArgs> _onComplete;

    /**
     * Gets the callback to be called if accept fails.
     */
    public ConsumerChain<ICEAcceptFailureArgs> getOnFailure(){
        return _onFailure;
    }
    private ConsumerChain<ICEAcceptFailureArgs> _onFailure;

    /**
     * Gets the callback to be called if accept succeeds.
     */
    public ConsumerChain<ICEAcceptSuccessArgs> getOnSuccess(){
        return _onSuccess;
    }
    private ConsumerChain<ICEAcceptSuccessArgs> _onSuccess;

    /**
     * Creates an accept call with the required offer/answer.
     *
     * @param offerAnswer The offer/answer to accept.
     */
    public ICEAcceptArgs(OfferAnswer offerAnswer)
    {
        try
        {
            if (offerAnswer == null)
            {
                throw new Exception("offerAnswer cannot be null.");
            }
            setOfferAnswer(offerAnswer);
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets the offer/answer being accepted.
     *
     * @param offerAnswer The offer/answer being accepted.
     */
    public void setOfferAnswer(OfferAnswer offerAnswer)
    {
        _offerAnswer = offerAnswer;
    }

    /**
     * Sets the callback to be called once accept is complete.
     *
     * @param value The callback to be called once accept is complete.
     */
    public void setOnComplete(ConsumerChain<ICEAcceptCompleteArgs> value)
    {
        _onComplete = value;
    }

    /**
     * Sets the callback to be called if accept fails.
     *
     * @param value The callback to be called if accept fails.
     */
    public void setOnFailure(ConsumerChain<ICEAcceptFailureArgs> value)
    {
        _onFailure = value;
    }

    /**
     * Sets the callback to be called if accept succeeds.
     *
     * @param value The callback to be called if accept succeeds.
     */
    public void setOnSuccess(ConsumerChain<ICEAcceptSuccessArgs> value)
    {
        _onSuccess = value;
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
