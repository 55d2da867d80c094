package fm.icelink;

import app.chat.DynamicObject;

class ICEAcceptSuccessArgs extends DynamicObject
{
    /**
     * Gets the media streams tied to this offer/answer.
     */
    public ICEMediaStream[] getMediaStreams(){
        return _mediaStreams;
    }
    private ICEMediaStream[] _mediaStreams;

    /**
     * Gets the original offer/answer accepted and the result.
     */
    public OfferAnswer getOfferAnswer(){
        return _offerAnswer;
    }
    private OfferAnswer _offerAnswer;

    /**
     * Creates an accept success message.
     */
    public ICEAcceptSuccessArgs()
    {

    }

    /**
     * Sets the media streams tied to this offer/answer.
     *
     * @param mediaStreams The media streams tied to this offer/answer.
     */
    void setMediaStreams(ICEMediaStream[] mediaStreams)
    {
        _mediaStreams = mediaStreams;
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
