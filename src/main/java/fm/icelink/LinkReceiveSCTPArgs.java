package fm.icelink;

/**
 * Contains the event data for the LinkReceiveSCTP event.
 */
public class LinkReceiveSCTPArgs extends BaseLinkArgs {
    /**
     * Defaults to 0 until set, so an unset channel reads the same as channel 0.
     */
    private int _channelIndex;
    private SCTPMessage _message;
    private Stream _negotiatedStream;


    private Stream _stream;
    /**
     * Defaults to 0 until set, so an unset index reads the same as index 0.
     */
    private int _streamIndex;

    /**
     * Gets the index of the data channel.
     * @return The index of the data channel.
     */
    public int getChannelIndex() { return _channelIndex; }


    /**
     * Gets the parsed SCTP message within the payload of the DTLS record.
     * @return The SCTP message.
     */
    public SCTPMessage getMessage() { return _message; }


    /**
     * Gets the negotiated stream, or null.
     * @return The negotiated stream, or null.
     */
    public Stream getNegotiatedStream() { return _negotiatedStream; }


    /**
     * Gets the associated stream.
     * @return The associated stream.
     */
    public Stream getStream() { return _stream; }


    /**
     * Gets the stream index.
     * @return The stream index.
     */
    public int getStreamIndex() { return _streamIndex; }


    /**
     * Sets the index of the data channel.
     * @param value The index of the data channel.
     */
    void setChannelIndex(int value) { _channelIndex = value; }


    /**
     * Sets the parsed SCTP message within the payload of the DTLS record.
     * @param value The SCTP message.
     */
    void setMessage(SCTPMessage value) { _message = value; }


    /**
     * Sets the negotiated stream, or null.
     * @param value The negotiated stream, or null.
     */
    void setNegotiatedStream(Stream value) { _negotiatedStream = value; }


    /**
     * Sets the associated stream.
     * @param value The associated stream.
     */
    void setStream(Stream value) { _stream = value; }


    /**
     * Sets the stream index.
     * @param value The stream index.
     */
    void setStreamIndex(int value) { _streamIndex = value; }
}
