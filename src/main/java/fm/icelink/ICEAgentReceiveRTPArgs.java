package fm.icelink;

import app.chat.DynamicObject;

class ICEAgentReceiveRTPArgs extends DynamicObject
{
    /**
     * Gets the media format to which this packet relates.
     */
    public ICEMediaFormat getMediaFormat(){
        return _mediaFormat;
    }
    private ICEMediaFormat _mediaFormat;

    /**
     * Gets the index of the media description to which this packet relates.
     */
    public int getMediaIndex(){
        return _mediaIndex;
    }
    private int _mediaIndex;

    /**
     * Gets the media stream to which this packet relates.
     */
    public ICEMediaStream getMediaStream(){
        return _mediaStream;
    }
    private ICEMediaStream _mediaStream;

    /**
     * Gets the packet that was just decrypted.
     */
    public RTPPacket getPacket(){
        return _packet;
    }
    private RTPPacket _packet;

    /**
     * Gets the index of the media stream to which this packet relates.
     */
    public int getStreamIndex(){
        return _streamIndex;
    }
    private int _streamIndex;

    /**
     * Creates receive RTP args.
     */
    public ICEAgentReceiveRTPArgs()
    {

    }

    /**
     * Sets the media format to which this packet relates.
     *
     * @param value The media format to which this packet relates.
     */
    void setMediaFormat(ICEMediaFormat value)
    {
        _mediaFormat = value;
    }

    /**
     * Sets the index of the media description to which this packet relates.
     *
     * @param mediaIndex The index of the media description to which this packet relates.
     */
    void setMediaIndex(int mediaIndex)
    {
        _mediaIndex = mediaIndex;
    }

    /**
     * Sets the media stream to which this packet relates.
     *
     * @param value The media stream to which this packet relates.
     */
    void setMediaStream(ICEMediaStream value)
    {
        _mediaStream = value;
    }

    /**
     * Sets the packet that was just decrypted.
     *
     * @param packet The packet that was just decrypted.
     */
    void setPacket(RTPPacket packet)
    {
        _packet = packet;
    }

    /**
     * Sets the index of the media stream to which this packet relates.
     *
     * @param streamIndex The index of the media stream to which this packet relates.
     */
    void setStreamIndex(int streamIndex)
    {
        _streamIndex = streamIndex;
    }
}
