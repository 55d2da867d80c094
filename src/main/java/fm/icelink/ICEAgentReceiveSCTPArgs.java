package fm.icelink;

import app.chat.DynamicObject;

class ICEAgentReceiveSCTPArgs extends DynamicObject
{
    /**
     * Gets the channel to which this payload relates.
     */
    public int getChannelIndex(){
        return _channelIndex;
    }
    private int _channelIndex;

    /**
     * Gets the index of the media description to which this payload relates.
     */
    public int getMediaIndex(){
        return _mediaIndex;
    }
    private int _mediaIndex;

    /**
     * Gets the media stream to which this payload relates.
     */
    public ICEMediaStream getMediaStream(){
        return _mediaStream;
    }
    private ICEMediaStream _mediaStream;

    /**
     * Gets the message.
     */
    public SCTPMessage getMessage(){
        return _message;
    }
    private SCTPMessage _message;

    /**
     * Gets the index of the media stream to which this payload relates.
     */
    public int getStreamIndex(){
        return _streamIndex;
    }
    private int _streamIndex;

    /**
     * Creates receive SCTP args.
     */
    public ICEAgentReceiveSCTPArgs()
    {

    }

    /**
     * Sets the channel to which this payload relates.
     *
     * @param channelIndex The channel to which this payload relates.
     */
    void setChannelIndex(int channelIndex)
    {
        _channelIndex = channelIndex;
    }

    /**
     * Sets the index of the media description to which this payload relates.
     *
     * @param mediaIndex The index of the media description to which this payload relates.
     */
    void setMediaIndex(int mediaIndex)
    {
        _mediaIndex = mediaIndex;
    }

    /**
     * Sets the media stream to which this payload relates.
     *
     * @param value The media stream to which this payload relates.
     */
    void setMediaStream(ICEMediaStream value)
    {
        _mediaStream = value;
    }

    /**
     * Sets the message.
     */
    void setMessage(SCTPMessage value)
    {
        _message = value;
    }

    /**
     * Sets the index of the media stream to which this payload relates.
     *
     * @param streamIndex The index of the media stream to which this payload relates.
     */
    void setStreamIndex(int streamIndex)
    {
        _streamIndex = streamIndex;
    }
}
