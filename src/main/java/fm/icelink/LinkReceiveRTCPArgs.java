package fm.icelink;

/**
 * Contains the event data for the LinkReceiveRTCP event.
 */
public class LinkReceiveRTCPArgs extends BaseLinkArgs {
    private Stream _negotiatedStream;
    /**
     * Several parsed packets can arrive from one UDP payload.
     */
    private RTCPPacket[] _packets;
    private Stream _stream;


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
     * Gets the parsed RTCP packets within the payload of the UDP packet.
     * @return The RTCP packets.
     */
    public RTCPPacket[] getPackets() { return _packets; }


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
     * Sets the negotiated stream, or null.
     * @param value The negotiated stream, or null.
     */
    void setNegotiatedStream(Stream value) { _negotiatedStream = value; }


    /**
     * Sets the parsed RTCP packets within the payload of the UDP packet.
     * @param value The RTCP packets.
     */
    void setPackets(RTCPPacket[] value) { _packets = value; }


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
