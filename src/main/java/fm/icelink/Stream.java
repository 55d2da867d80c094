/*
 * Holds one media stream's negotiation settings: its type, protocol, payload formats, encryption
 * modes, RTP and SCTP options, and whether the keep-alive thread is off. Constructors check the
 * arguments and fill in defaults. The stream converts to and from ICEMediaStream, and through it
 * to and from SDP media descriptions, and to and from JSON through Serializer. The package-level
 * doRaise methods wrap received RTCP, RTP or SCTP data, together with its link and conference,
 * into event args and pass them to the raise methods that BaseStream inherits. Formats and
 * encryption modes are arrays that setters replace as a whole, and the first entry of each serves
 * as the primary value.
 */
package fm.icelink;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.Strings;
import app.chat.ValueHolder;

public class Stream extends BaseStream
{
    /**
     * Packs a batch of received RTCP packets into event args and raises them through the base
     * class. The conference comes from the link, and the dynamic properties are this stream's own.
     * The args carry both this configured stream and the negotiated stream passed in.
     */
    void doRaiseReceiveRTCP(Link _link, RTCPPacket[] _packets, int _streamIndex, Stream _negotiatedStream)
    {
        StreamLinkReceiveRTCPArgs args = new StreamLinkReceiveRTCPArgs();
        args.setStream(this);
        args.setStreamIndex(_streamIndex);
        args.setConference(_link.getConference());
        args.setLink(_link);
        args.setDynamicProperties(getDynamicProperties());
        args.setPackets(_packets);
        args.setNegotiatedStream(_negotiatedStream);
        super.raiseReceiveRTCP(args);
    }

    /**
     * Builds the same args as the RTCP path, but for a single RTP packet. It also adds the
     * StreamFormat the caller resolved for that packet.
     */
    void doRaiseReceiveRTP(Link _link, RTPPacket _packet, int _streamIndex, Stream _negotiatedStream, StreamFormat _format)
    {
        StreamLinkReceiveRTPArgs args = new StreamLinkReceiveRTPArgs();
        args.setStream(this);
        args.setStreamIndex(_streamIndex);
        args.setConference(_link.getConference());
        args.setLink(_link);
        args.setDynamicProperties(getDynamicProperties());
        args.setStreamFormat(_format);
        args.setPacket(_packet);
        args.setNegotiatedStream(_negotiatedStream);
        super.raiseReceiveRTP(args);
    }

    /**
     * Builds SCTP receive args, which carry the message and its channel index in addition to the
     * stream index.
     */
    void doRaiseReceiveSCTP(Link _link, SCTPMessage _message, int _channelIndex, int _streamIndex, Stream _negotiatedStream)
    {
        StreamLinkReceiveSCTPArgs args = new StreamLinkReceiveSCTPArgs();
        args.setStream(this);
        args.setStreamIndex(_streamIndex);
        args.setConference(_link.getConference());
        args.setLink(_link);
        args.setDynamicProperties(getDynamicProperties());
        args.setMessage(_message);
        args.setChannelIndex(_channelIndex);
        args.setNegotiatedStream(_negotiatedStream);
        super.raiseReceiveSCTP(args);
    }

    /**
     * Returns the first format in array order whose encoding name matches after both names pass
     * through Strings.toUpper, or null if none matches. Clock rate and parameters are ignored
     * here. A null name matches only a format with a null name.
     */
    public StreamFormat findFormat(
            String encodingName)
    {
        for (StreamFormat _format : getFormats())
        {
            String formatName = _format.getEncodingName() != null ? Strings.toUpper(_format.getEncodingName()) : null;
            String searchName = encodingName != null ? Strings.toUpper(encodingName) : null;
            if (formatName == null ? searchName == null : formatName.equals(searchName))
            {
                return _format;
            }
        }
        return null;
    }

    /**
     * The strictest lookup. The name and the parameters are both compared after Strings.toUpper,
     * and the clock rate must be exactly equal. A null on either side matches only null, so
     * findFormat("opus", 48000, "2") skips a format whose parameters are null.
     */
    public StreamFormat findFormat(
            String encodingName,
            int clockRate,
            String encodingParameters)
    {
        for (StreamFormat _format : getFormats())
        {
            String formatName = _format.getEncodingName() != null ? Strings.toUpper(_format.getEncodingName()) : null;
            String searchName = encodingName != null ? Strings.toUpper(encodingName) : null;
            String formatParameters = _format.getEncodingParameters() != null ? Strings.toUpper(_format.getEncodingParameters()) : null;
            String searchParameters = encodingParameters != null ? Strings.toUpper(encodingParameters) : null;
            if ((formatName == null ? searchName == null : formatName.equals(searchName))
                    && _format.getClockRate() == clockRate
                    && (formatParameters == null ? searchParameters == null : formatParameters.equals(searchParameters)))
            {
                return _format;
            }
        }
        return null;
    }

    /**
     * Matches on name, compared after Strings.toUpper, plus an exact clock rate; encoding
     * parameters are not compared. Returns the first hit in array order, or null.
     */
    public StreamFormat findFormat(
            String encodingName,
            int clockRate)
    {
        for (StreamFormat _format : getFormats())
        {
            String formatName = _format.getEncodingName() != null ? Strings.toUpper(_format.getEncodingName()) : null;
            String searchName = encodingName != null ? Strings.toUpper(encodingName) : null;
            if ((formatName == null ? searchName == null : formatName.equals(searchName))
                    && _format.getClockRate() == clockRate)
            {
                return _format;
            }
        }
        return null;
    }

    /**
     * Builds a Stream from a negotiated ICE media stream by converting each media format into a
     * StreamFormat, mapping the SDP media type string onto StreamType, and then copying the
     * transport settings across.
     */
    static Stream fromICEMediaStream(
            ICEMediaStream _stream)
    {
        // Any throwable, including the checked Exception for an unknown media type, is passed
        // through unwrapped by rethrow, so this method declares no throws clause.
        try {
            ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>();

            for (ICEMediaFormat _format : _stream.getMediaFormats())
            {
                // The clock rate is narrowed with an int cast. Each StreamFormat constructor still
                // applies its own validation, so a payload type above 127 or in 72–76 aborts the
                // whole conversion.
                formats.add(new StreamFormat(_format.getRtpPayloadType(), _format.getEncodingName(), (int)_format.getClockRate(), _format.getEncodingParameters()));
            }

            StreamType type;
            // The checks run in order: audio, video, text, application, message. Any other media
            // type string throws.
            if (_stream.getSdpMediaType() == null ? SDPMediaType.getAudio() == null : _stream.getSdpMediaType().equals(SDPMediaType.getAudio()))
            {
                type = StreamType.Audio;
            }
            else if (_stream.getSdpMediaType() == null ? SDPMediaType.getVideo() == null : _stream.getSdpMediaType().equals(SDPMediaType.getVideo()))
            {
                type = StreamType.Video;
            }
            else if (_stream.getSdpMediaType() == null ? SDPMediaType.getText() == null : _stream.getSdpMediaType().equals(SDPMediaType.getText()))
            {
                type = StreamType.Text;
            }
            else if (_stream.getSdpMediaType() == null ? SDPMediaType.getApplication() == null : _stream.getSdpMediaType().equals(SDPMediaType.getApplication()))
            {
                type = StreamType.Application;
            }
            else if (_stream.getSdpMediaType() == null ? SDPMediaType.getMessage() == null : _stream.getSdpMediaType().equals(SDPMediaType.getMessage()))
            {
                type = StreamType.Message;
            }
            else {
                throw new Exception("Stream type not recognized.");
            }

            // For an SCTP protocol, the constructor discards the encryption modes passed in and
            // uses [Default] with DTLS offered. For RTP, an empty format list throws here.
            Stream stream = new Stream(type, _stream.getProtocol(), formats.toArray(new StreamFormat[0]), _stream.getEncryptionModes());
            // The constructor has already applied its defaults, so these setters overwrite them
            // with the negotiated values.
            stream.setEncryptionRole(_stream.getEncryptionRole());

            stream.setRtpMode(_stream.getRtpMode());
            stream.setDirection(_stream.getDirection());
            stream.setMultiplexRtpRtcp(_stream.getMultiplexRtpRtcp());
            stream.setSctpProtocol(_stream.getSctpProtocol());
            stream.setSctpChannelCount(_stream.getSctpChannelCount());
            stream.setSctpPort(_stream.getSctpPort());
            stream.setSctpMaxMessageSize(_stream.getSctpMaxMessageSize());

            stream.setMaxQueuedPackets(_stream._maxQueuedPackets);
            stream.setDisableKeepAliveThread(_stream.getDisableKeepAliveThread());
            return stream;
        } catch (Throwable t) { throw rethrow(t); }
    }

    public static Stream fromJson(
            String json)
    {
        return Serializer.deserializeStream(json);
    }

    public static Stream[] fromJsonMultiple(
            String json)
    {
        return Serializer.deserializeStreamArray(json);
    }

    /**
     * Goes through an ICEMediaStream built from the SDP with a null third argument and a 0 fourth
     * argument, then converts that with fromICEMediaStream.
     */
    static Stream fromSDPMediaDescription(
            SDPMediaDescription media,
            SDPMessage sdpMessage)
    {
        ICEMediaStream localMediaStream = ICEMediaStream.fromSDPMediaDescription(media, sdpMessage, null, 0);
        Stream stream = fromICEMediaStream(localMediaStream);
        return stream;
    }

    public boolean getDisableKeepAliveThread()
    {
        return _disableKeepAliveThread;
    }
    private boolean _disableKeepAliveThread;

    /**
     * Returns the first configured mode, or EncryptionMode.Null when the array is null or empty.
     */
    public EncryptionMode getEncryptionMode()
    {
        EncryptionMode[] encryptionModes = getEncryptionModes();
        if (encryptionModes == null || ArrayHelper.length(encryptionModes) == 0) return EncryptionMode.Null;
        return encryptionModes[0];
    }

    public EncryptionMode[] getEncryptionModes() {
        return __encryptionModes;
    }
    /**
     * Replaced as a whole by setEncryptionModes. It stays null only on a stream made by the
     * no-argument constructor until it is set.
     */
    private EncryptionMode[] __encryptionModes;

    public EncryptionRole getEncryptionRole() {
        return __encryptionRole;
    }
    private EncryptionRole __encryptionRole = EncryptionRole.Default;

    /**
     * Returns the first format, or null when there are none, as for SCTP streams or streams not
     * yet initialised.
     */
    public StreamFormat getFormat()
    {
        StreamFormat[] formats = getFormats();
        if (formats == null || ArrayHelper.length(formats) == 0) return null;
        return formats[0];
    }

    public StreamFormat[] getFormats() {
        return __formats;
    }
    private StreamFormat[] __formats;

    public int getMaxQueuedPackets()
    {
        return _maxQueuedPackets;
    }
    private int _maxQueuedPackets;

    public RtpMode getRtpMode()
    {
        return _rtpMode;
    }
    private RtpMode _rtpMode;

    public int getSctpChannelCount()
    {
        return _sctpChannelCount;
    }
    private int _sctpChannelCount;

    public long getSctpMaxMessageSize()
    {
        return _sctpMaxMessageSize;
    }
    private long _sctpMaxMessageSize;

    public int getSctpPort()
    {
        return _sctpPort;
    }
    private int _sctpPort;

    public String getSctpProtocol()
    {
        return _sctpProtocol;
    }
    private String _sctpProtocol;

    public void setDisableKeepAliveThread(boolean value)
    {
        _disableKeepAliveThread = value;
    }

    /**
     * Replaces every configured mode with a single-element array.
     */
    public void setEncryptionMode(EncryptionMode value) throws Exception {
        setEncryptionModes(new EncryptionMode[] { value });
    }

    public void setEncryptionModes(EncryptionMode[] value) throws Exception {
        if (value == null) throw new Exception("Encryption modes cannot be null.");
        __encryptionModes = value;
    }

    public void setEncryptionRole(EncryptionRole value) {
        __encryptionRole = value;
    }

    /**
     * Rejects null before wrapping it, so the stored array never holds a null entry from this
     * path.
     */
    public void setFormat(StreamFormat value) throws Exception {
        if (value == null) throw new Exception("Format cannot be null.");
        setFormats(new StreamFormat[] { value });
    }

    public void setFormats(StreamFormat[] value) throws Exception {
        if (value == null) throw new Exception("Formats cannot be null.");
        __formats = value;
    }

    public void setMaxQueuedPackets(int value)
    {
        _maxQueuedPackets = value;
    }

    public void setRtpMode(RtpMode value)
    {
        _rtpMode = value;
    }

    public void setSctpChannelCount(int value)
    {
        _sctpChannelCount = value;
    }

    public void setSctpMaxMessageSize(long value)
    {
        _sctpMaxMessageSize = value;
    }

    public void setSctpPort(int value)
    {
        _sctpPort = value;
    }

    public void setSctpProtocol(String value)
    {
        _sctpProtocol = value;
    }

    /**
     * All RTP factory overloads fix the protocol to StreamProtocol.Rtp and delegate to the
     * matching constructor. Where no encryption is given, it defaults to [EncryptionMode.Default].
     */
    public static Stream createRtpStream(
            StreamType type,
            StreamFormat format,
            EncryptionMode[] encryptionModes) throws Exception
    {
        return new Stream(type, StreamProtocol.Rtp, format, encryptionModes);
    }

    public static Stream createRtpStream(
            StreamType type,
            StreamFormat format) throws Exception
    {
        return new Stream(type, StreamProtocol.Rtp, format);
    }

    public static Stream createRtpStream(
            StreamType type,
            StreamFormat[] formats,
            EncryptionMode encryptionMode) throws Exception
    {
        return new Stream(type, StreamProtocol.Rtp, formats, encryptionMode);
    }

    public static Stream createRtpStream(
            StreamType type,
            StreamFormat[] formats) throws Exception
    {
        return new Stream(type, StreamProtocol.Rtp, formats);
    }

    public static Stream createRtpStream(
            StreamType type,
            StreamFormat format,
            EncryptionMode encryptionMode) throws Exception
    {
        return new Stream(type, StreamProtocol.Rtp, format, encryptionMode);
    }

    public static Stream createRtpStream(
            StreamType type,
            StreamFormat[] formats,
            EncryptionMode[] encryptionModes) throws Exception
    {
        return new Stream(type, StreamProtocol.Rtp, formats, encryptionModes);
    }

    /**
     * SCTP streams are always of Application type and carry no formats. The protocol string
     * replaces the "icelink" default set by the constructor.
     */
    public static Stream createSctpStream(
        String protocol) throws Exception
    {
        Stream stream = new Stream(StreamType.Application, StreamProtocol.Sctp, new StreamFormat[0]);
        stream.setSctpProtocol(protocol);
        return stream;
    }

    public static Stream createSctpStream() throws Exception
    {
        Stream stream = new Stream(StreamType.Application, StreamProtocol.Sctp, new StreamFormat[0]);
        return stream;
    }

    /**
     * Each convenience constructor wraps a single format or mode into an array and chains down to
     * the four-argument constructor, where all validation and defaults live.
     */
    public Stream(
            StreamType type,
            StreamProtocol protocol,
            StreamFormat[] formats,
            EncryptionMode encryptionMode) throws Exception
    {
        this(type, protocol, formats, new EncryptionMode[] { encryptionMode });
    }

    public Stream(
            StreamType type,
            StreamProtocol protocol,
            StreamFormat format,
            EncryptionMode encryptionMode) throws Exception
    {
        this(type, protocol, new StreamFormat[] { format }, new EncryptionMode[] { encryptionMode });
    }

    public Stream(
            StreamType type,
            StreamProtocol protocol,
            StreamFormat format,
            EncryptionMode[] encryptionModes) throws Exception
    {
        this(type, protocol, new StreamFormat[] { format }, encryptionModes);
    }

    public Stream(
            StreamType type,
            StreamProtocol protocol,
            StreamFormat[] formats) throws Exception
    {
        // If no encryption is given, the stream defaults to a single EncryptionMode.Default.
        this(type, protocol, formats, new EncryptionMode[] { EncryptionMode.Default });
    }

    public Stream(
            StreamType type,
            StreamFormat format,
            EncryptionMode encryptionMode) throws Exception
    {
        this(type, StreamProtocol.Rtp, format, encryptionMode);
    }

    public Stream(
            StreamType type,
            StreamFormat format) throws Exception
    {
        this(type, StreamProtocol.Rtp, format);
    }

    public Stream(
            StreamType type,
            StreamProtocol protocol,
            StreamFormat format) throws Exception
    {
        this(type, protocol, new StreamFormat[] { format }, new EncryptionMode[] { EncryptionMode.Default });
    }

    public Stream(
            StreamType type,
            StreamFormat[] formats,
            EncryptionMode[] encryptionModes) throws Exception
    {
        this(type, StreamProtocol.Rtp, formats, encryptionModes);
    }

    public Stream(
            StreamType type,
            StreamFormat[] formats,
            EncryptionMode encryptionMode) throws Exception
    {
        this(type, StreamProtocol.Rtp, formats, encryptionMode);
    }

    public Stream(
            StreamType type,
            StreamFormat[] formats) throws Exception
    {
        this(type, StreamProtocol.Rtp, formats);
    }

    /**
     * Skips every default and check, so formats, encryption modes, the SCTP protocol and the RTP
     * mode stay null, and the numeric settings stay 0, until setters run.
     */
    Stream() throws Exception
    {
        super(StreamType.Application, StreamProtocol.Rtp);
    }

    /**
     * The single constructor that every public overload ends in. It normalises null arrays,
     * applies protocol-specific rules, and then sets all defaults.
     */
    public Stream(
        StreamType type,
        StreamProtocol protocol,
        StreamFormat[] formats,
        EncryptionMode[] encryptionModes) throws Exception
    {
        super(type, protocol);
        // Null arrays become empty ones, so the length checks below and the later setters never
        // see null.
        if (formats == null)
        {
            formats = new StreamFormat[0];
        }
        if (encryptionModes == null)
        {
            encryptionModes = new EncryptionMode[0];
        }
        // SCTP ignores the caller's encryption modes, always using [Default] with DTLS offered,
        // and it may have zero formats.
        if (protocol == null ? StreamProtocol.Sctp == null : protocol.equals(StreamProtocol.Sctp))
        {
            encryptionModes = new EncryptionMode[] { EncryptionMode.Default };
            super.setOfferDtls(true);
        }
        else
        {
            // Only RTP needs at least one format and one mode. For example, new Stream(Audio, Rtp,
            // new StreamFormat[0]) throws here.
            if (ArrayHelper.length(formats) < 1) throw new Exception("RTP streams require at least one format.");
            if (ArrayHelper.length(encryptionModes) < 1) throw new Exception("RTP streams require at least one encryption mode.");
        }
        // These calls run after normalisation, so their own null checks cannot fire from this
        // constructor.
        setEncryptionModes(encryptionModes);
        setFormats(formats);
        // Defaults that callers or fromICEMediaStream may override: Extended RTP mode,
        // send-and-receive direction, RTP/RTCP multiplexing, and SCTP protocol "icelink" with
        // 65535 channels, port 5000 and a maximum message size of 65536.
        setRtpMode(RtpMode.Extended);
        super.setDirection(Direction.SendReceive);
        super.setMultiplexRtpRtcp(true);
        setSctpProtocol("icelink");
        setSctpChannelCount(65535);
        setSctpPort(5000);
        setSctpMaxMessageSize(65536);
        setMaxQueuedPackets(-1);
        setDisableKeepAliveThread(false);
    }

    /**
     * Converts this stream with a payload-type counter that starts at 0. Any format whose payload
     * type is negative therefore throws during conversion.
     */
    ICEMediaStream toICEMediaStream(
            TransportAddress[] boundTransportAddresses,
            int streamIndex)
    {
        ValueHolder __p_nextPayloadType = new ValueHolder(0); // nextPayloadType

        ICEMediaStream _result = toICEMediaStream(this, 0, __p_nextPayloadType, boundTransportAddresses, streamIndex);

        __p_nextPayloadType.getValue(); // nextPayloadType
        return _result;
    }

    /**
     * Builds an ICEMediaStream from a stream's settings. It assigns payload types from
     * nextPayloadType where a format has none, and writes the advanced counter back through
     * nextPayloadTypeRef.
     */
    static ICEMediaStream toICEMediaStream(
            Stream stream,
            int nextPayloadType,
            ValueHolder nextPayloadTypeRef,
            TransportAddress[] boundTransportAddresses,
            int streamIndex)
    {
        try {
            ArrayList<ICEMediaFormat> formats = new ArrayList<ICEMediaFormat>();

            // Only RTP streams contribute media formats. An SCTP stream yields an empty format
            // list even if formats were set.
            if (stream.getProtocol() == null ? StreamProtocol.Rtp == null : stream.getProtocol().equals(StreamProtocol.Rtp))
            {
                for (StreamFormat _format : stream.getFormats())
                {
                    int payloadType = _format.getPayloadType();
                    // A negative payload type means none was given, as with the -1 used by
                    // StreamFormat's short constructors. In that case one is taken from the
                    // counter.
                    if (payloadType < 0)
                    {
                        // A counter of 0 means no value is available to assign, so this throws.
                        // Reaching 127 also throws instead of handing out 127.
                        if (nextPayloadType == 0)
                        {
                            throw new Exception("Stream payload type was expected but not found.");
                        }
                        else if (nextPayloadType == 127)
                        {
                            throw new Exception("Stream payload type could not be dynamically assigned. No more payload types available.");
                        }
                        // Post-increment: with the counter at 96, two unassigned formats get 96
                        // and 97, and the counter ends at 98.
                        payloadType = nextPayloadType++;
                    }

                    formats.add(new ICEMediaFormat(payloadType, _format.getEncodingName(), _format.getClockRate(), _format.getEncodingParameters()));
                }
            }
            // The counter is written back even when no format needed it, so callers always see the
            // final value.
            nextPayloadTypeRef.setValue(nextPayloadType);

            String sdpMediaType;
            // The reverse of the mapping in fromICEMediaStream. A StreamType outside these five
            // throws.
            StreamType streamType = stream.getType();
            if (streamType == StreamType.Audio)
            {
                sdpMediaType = SDPMediaType.getAudio();
            }
            else if (streamType == StreamType.Video)
            {
                sdpMediaType = SDPMediaType.getVideo();
            }
            else if (streamType == StreamType.Text)
            {
                sdpMediaType = SDPMediaType.getText();
            }
            else if (streamType == StreamType.Application)
            {
                sdpMediaType = SDPMediaType.getApplication();
            }
            else if (streamType == StreamType.Message)
            {
                sdpMediaType = SDPMediaType.getMessage();
            }
            else
            {
                throw new Exception("Stream type not recognized.");
            }

            ICEMediaStream _result = new ICEMediaStream(
                    boundTransportAddresses,
                    formats.toArray(new ICEMediaFormat[0]),
                    sdpMediaType,
                    stream.getProtocol(),
                    stream.getRtpMode(),
                    stream.getDirection(),
                    stream.getEncryptionModes(),
                    stream.getEncryptionRole(),
                    stream.getOfferDtls(),
                    stream.getMultiplexRtpRtcp(),
                    stream.getSctpProtocol(),
                    stream.getSctpChannelCount(),
                    stream.getSctpPort(),
                    stream.getSctpMaxMessageSize(),
                    streamIndex);
            // The ICEMediaStream constructor takes neither of these settings, so they are copied
            // after construction.
            _result._maxQueuedPackets = stream.getMaxQueuedPackets();
            _result.setDisableKeepAliveThread(stream.getDisableKeepAliveThread());
            return _result;
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * JSON conversion is delegated entirely to Serializer.
     */
    public static String toJson(
            Stream stream)
    {
        return Serializer.serializeStream(stream);
    }

    public String toJson()
    {
        return toJson(this);
    }

    public static String toJsonMultiple(
            Stream[] streams)
    {
        return Serializer.serializeStreamArray(streams);
    }

    /**
     * Converts through toICEMediaStream with no bound transport addresses, stream index 0 and a
     * payload counter of 0, then renders that media stream as SDP.
     */
    static SDPMediaDescription toSDPMediaDescription(
            Stream stream) throws Exception {
        ValueHolder __pout_nextPayloadType = new ValueHolder(0); // nextPayloadType
        ICEMediaStream mediaStream = toICEMediaStream(stream, 0, __pout_nextPayloadType, null, 0);
        __pout_nextPayloadType.getValue(); // nextPayloadType
        return mediaStream.toSDPMediaDescription();
    }

    SDPMediaDescription toSDPMediaDescription() throws Exception {
        return toSDPMediaDescription(this);
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
