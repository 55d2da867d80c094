package fm.icelink;

/**
 * Contains the event data for the LinkReceiveRTP event.
 */
public class LinkReceiveRTPArgs extends BaseLinkArgs {
    private Stream _negotiatedStream;
    private RTPPacket _packet;
    private Stream _stream;
    /**
     * Null until set. The other references also stay null unless assigned.
     */
    private StreamFormat _streamFormat;


    /**
     * Defaults to 0 until set, so an unset index reads the same as index 0.
     */
    private int _streamIndex;

    /**
     * Gets the negotiated stream, or null.
     * @return The negotiated stream, or null.
     */
    public Stream getNegotiatedStream() { return _negotiatedStream; }


    /**
     * Gets the parsed RTP packet within the payload of the UDP packet.
     * @return The RTP packet.
     */
    public RTPPacket getPacket() { return _packet; }


    /**
     * Gets the associated stream.
     * @return The associated stream.
     */
    public Stream getStream() { return _stream; }


    /**
     * Gets the associated stream format.
     * @return The associated stream format.
     */
    public StreamFormat getStreamFormat() { return _streamFormat; }


    /**
     * Gets the stream index.
     * @return The stream index.
     */
    public int getStreamIndex() { return _streamIndex; }


    /**
     * Sets the negotiated stream, or null.
     * @param value The negotiated stream, or null.
     */
    void setNegotiatedStream(Stream value) { _negotiatedStream = value; }


    /**
     * Sets the parsed RTP packet within the payload of the UDP packet.
     * @param value The RTP packet.
     */
    void setPacket(RTPPacket value) { _packet = value; }


    /**
     * Sets the associated stream.
     * @param value The associated stream.
     */
    void setStream(Stream value) { _stream = value; }


    /**
     * Sets the associated stream format.
     * @param value The associated stream format.
     */
    void setStreamFormat(StreamFormat value) { _streamFormat = value; }


    /**
     * Sets the stream index.
     * @param value The stream index.
     */
    void setStreamIndex(int value) { _streamIndex = value; }
}
