package fm.icelink;

import app.chat.DynamicObject;

class ICEAgentReceiveRTCPArgs extends DynamicObject
{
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
     * Gets the packets that was just decrypted.
     */
    public RTCPPacket[] getPackets(){
        return _packets;
    }
    private RTCPPacket[] _packets;

    /**
     * Gets the index of the media stream to which this packet relates.
     */
    public int getStreamIndex(){
        return _streamIndex;
    }
    private int _streamIndex;

    /**
     * Creates receive RTCP args.
     */
    public ICEAgentReceiveRTCPArgs()
    {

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
     * Sets the packets that was just decrypted.
     *
     * @param packets The packets that was just decrypted.
     */
    void setPackets(RTCPPacket[] packets)
    {
        _packets = packets;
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
