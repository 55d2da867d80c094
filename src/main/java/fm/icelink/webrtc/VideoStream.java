/*
 * Keeps a process-wide, lock-guarded registry of video codec registrations and wires each peer
 * link's video stream to encoders, decoders and renderers. The registry lists preferred codecs
 * first, and the stream formats a new stream offers are taken from it. The constructor hooks link
 * init, up and down. Init adds VP8 "nack pli" feedback to the link's SDP and creates a local
 * renderer. Up matches negotiated formats to registrations, then builds an outgoing render
 * provider on the first local video track and an incoming capture provider with its decoders. Down
 * ends the remote stream and detaches both providers.
 */
package fm.icelink.webrtc;

import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.SDPAttribute;
import fm.icelink.SDPMediaDescription;
import fm.icelink.SDPMessage;
import fm.icelink.SDPRtcpFeedbackAttribute;
import fm.icelink.SDPRtpMapAttribute;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.ConsumerChain;
import app.chat.FunctionChain;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.MulticastFunction;
import app.chat.Strings;

/**
 * Represents a stream of video on a peerLink.
 */
public class VideoStream extends BaseWebRTCStream
{
    /**
     * Never null once the constructor returns. Its first video track feeds the outgoing render
     * provider, and its CreateVideoRenderProvider factory makes each link's local renderer.
     */
    private LocalMediaStream _localStream;

    private static String __jpegEncodingName = "JPEG";
    /**
     * Get the JPEG encoding name.
     */
    public static String getJpegEncodingName()
    {
        return __jpegEncodingName;
    }

    private static String __redEncodingName = "red";
    /**
     * Get the RED encoding name.
     */
    public static String getRedEncodingName()
    {
        return __redEncodingName;
    }

    private static String __ulpFecEncodingName = "ulpfec";
    /**
     * Get the ULPFEC encoding name.
     */
    public static String getUlpFecEncodingName()
    {
        return __ulpFecEncodingName;
    }

    /**
     * Used only by registerJpegCodec. 26 is at most 127 and outside 72-76, so it passes both
     * payload type checks in registerCodec.
     */
    private static int __jpegPayloadType = 26;
    /**
     * Get the JPEG payload type.
     */
    public static int getJpegPayloadType()
    {
        return __jpegPayloadType;
    }

    /**
     * Each registration is in this hash under getKey() and in exactly one of the two lists below,
     * chosen by getPreferred(). The hash finds duplicates; the lists keep registration order, and
     * readers put preferred entries first.
     */
    private static HashMap<String, VideoRegistration> _registrationsHash = new HashMap<String, VideoRegistration>();
    private static ArrayList<VideoRegistration> _registrationsList = new ArrayList<VideoRegistration>();
    private static ArrayList<VideoRegistration> _preferredRegistrationsList = new ArrayList<VideoRegistration>();
    /**
     * Guards all three registry collections. Readers copy entries into a new array while holding
     * it, so callers iterate a snapshot that later registrations do not change.
     */
    private static Object _registrationsLock = new Object();

    /**
     * Copied into the RemoteVideoCaptureProvider when the link comes up, so a change after link-up
     * does not reach that link.
     */
    private boolean _bypassDecode;
    /**
     * Get whether or not to bypass decoding.
     */
    public boolean getBypassDecode()
    {
        return _bypassDecode;
    }

    /**
     * Set whether or not to bypass decoding.
     */
    public void setBypassDecode(boolean value)
    {
        _bypassDecode = value;
    }

    /**
     * Copied into the RemoteVideoRenderProvider when the link comes up, and only if the local
     * stream has a video track.
     */
    private boolean _bypassEncode;
    /**
     * Get whether or not to bypass encoding.
     */
    public boolean getBypassEncode()
    {
        return _bypassEncode;
    }

    /**
     * Set whether or not to bypass encoding.
     */
    public void setBypassEncode(boolean value)
    {
        _bypassEncode = value;
    }

    /**
     * Passed to the RemoteVideoRenderProvider constructor at link-up.
     */
    private boolean _disableFEC;
    /**
     * Get whether or not to disable forward error correction.
     */
    public boolean getDisableFEC()
    {
        return _disableFEC;
    }

    /**
     * Set whether or not to disable forward error correction.
     */
    public void setDisableFEC(boolean value)
    {
        _disableFEC = value;
    }

    /**
     * Passed only to the incoming capture provider. onLinkOfferAnswer does not read it, so the SDP
     * still advertises nack pli for VP8 when it is set.
     */
    private boolean _disablePLI;
    /**
     * Get whether or not to disable picture loss indication.
     */
    public boolean getDisablePLI()
    {
        return _disablePLI;
    }

    /**
     * Set whether or not to disable picture loss indication.
     */
    public void setDisablePLI(boolean value)
    {
        _disablePLI = value;
    }

    /**
     * Simulate video packet drop on encoding.
     */
    public int getDropPacketProbability()
    {
        // Same value as getOutgoingDropPacketProbability; kept as a shorter alias.
        return this.getOutgoingDropPacketProbability();
    }

    /**
     * Simulate video packet drop on encoding.
     */
    public void setDropPacketProbability(int value)
    {
        this.setOutgoingDropPacketProbability(value);
    }

    /**
     * A percentage from 0 to 100, applied to the outgoing render provider at link-up.
     */
    private int __outgoingDropPacketProbability = 0;
    /**
     * Simulate video packet drop on encoding.
     */
    public int getOutgoingDropPacketProbability()
    {
        return __outgoingDropPacketProbability;
    }

    /**
     * Simulate video packet drop on encoding.
     */
    public void setOutgoingDropPacketProbability(int value)
    {
        // Clamps into 0..100: for example, 150 becomes min(150,100)=100, and -5 becomes
        // max(min(-5,100),0)=0.
        __outgoingDropPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0);
    }

    /**
     * A percentage from 0 to 100, applied to the incoming capture provider at link-up.
     */
    private int __incomingDropPacketProbability = 0;
    /**
     * Simulate video packet drop on decoding.
     */
    public int getIncomingDropPacketProbability()
    {
        return __incomingDropPacketProbability;
    }

    /**
     * Simulate video packet drop on decoding.
     */
    public void setIncomingDropPacketProbability(int value)
    {
        __incomingDropPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0);
    }

    /**
     * Simulate video packet delay on encoding.
     */
    public int getDelayPacketProbability()
    {
        return this.getOutgoingDelayPacketProbability();
    }

    /**
     * Simulate video packet delay on encoding.
     */
    public void setDelayPacketProbability(int value)
    {
        this.setOutgoingDelayPacketProbability(value);
    }

    private int __outgoingDelayPacketProbability = 0;
    /**
     * Simulate video packet delay on encoding.
     */
    public int getOutgoingDelayPacketProbability()
    {
        return __outgoingDelayPacketProbability;
    }

    /**
     * Simulate video packet delay on encoding.
     */
    public void setOutgoingDelayPacketProbability(int value)
    {
        __outgoingDelayPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0);
    }

    private int __incomingDelayPacketProbability = 0;
    /**
     * Simulate video packet delay on decoding.
     */
    public int getIncomingDelayPacketProbability()
    {
        return __incomingDelayPacketProbability;
    }

    /**
     * Simulate video packet delay on decoding.
     */
    public void setIncomingDelayPacketProbability(int value)
    {
        __incomingDelayPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0);
    }

    /**
     * Simulate video packet delay on encoding.
     */
    public int getDelayPacketMaximum()
    {
        return this.getOutgoingDelayPacketMaximum();
    }

    /**
     * Simulate video packet delay on encoding.
     */
    public void setDelayPacketMaximum(int value)
    {
        this.setOutgoingDelayPacketMaximum(value);
    }

    /**
     * Bounded only from below. A negative value becomes 0 and there is no upper limit; it is
     * copied to the outgoing render provider at link-up.
     */
    private int __outgoingDelayPacketMaximum = 0;
    /**
     * Simulate video packet delay on encoding.
     */
    public int getOutgoingDelayPacketMaximum()
    {
        return __outgoingDelayPacketMaximum;
    }

    /**
     * Simulate video packet delay on encoding.
     */
    public void setOutgoingDelayPacketMaximum(int value)
    {
        __outgoingDelayPacketMaximum = MathUtil.max(value, 0);
    }

    /**
     * Copied to the capture provider at link-up. Like the outgoing maximum, it is clamped only to
     * be non-negative.
     */
    private int __incomingDelayPacketMaximum = 0;
    /**
     * Simulate video packet delay on decoding.
     */
    public int getIncomingDelayPacketMaximum()
    {
        return __incomingDelayPacketMaximum;
    }

    /**
     * Simulate video packet delay on decoding.
     */
    public void setIncomingDelayPacketMaximum(int value)
    {
        __incomingDelayPacketMaximum = MathUtil.max(value, 0);
    }

    /**
     * The length of the video packet jitter buffer.
     */
    private int __jitterBufferLength = 100;
    /**
     * Default 100, passed with the maximum length into each RemoteVideoCaptureProvider. Neither
     * setter checks its value against the other's.
     */
    public int getJitterBufferLength()
    {
        return __jitterBufferLength;
    }
    public void setJitterBufferLength(int value)
    {
        __jitterBufferLength = MathUtil.max(value, 0);
    }

    /**
     * The maximum length of the video packet jitter buffer.
     */
    private int __jitterBufferMaxLength = 300;
    /**
     * Default 300, the second jitter buffer argument of the capture provider constructor.
     */
    public int getJitterBufferMaxLength()
    {
        return __jitterBufferMaxLength;
    }
    public void setJitterBufferMaxLength(int value)
    {
        __jitterBufferMaxLength = MathUtil.max(value, 0);
    }

    /**
     * The percent packet loss required to trigger forward error
     * correction on encoding.
     */
    private int __percentLossToTriggerFEC = 5;
    public int getPercentLossToTriggerFEC()
    {
        return __percentLossToTriggerFEC;
    }
    public void setPercentLossToTriggerFEC(int value)
    {
        // Clamped to 0..100 and copied to the outgoing render provider at link-up. For example, 5
        // means FEC is triggered at 5 percent loss.
        __percentLossToTriggerFEC = MathUtil.max(MathUtil.min(value, 100), 0);
    }

    /**
     * Registers RED and ULPFEC at clock rate 90000 as non-preferred, with static payload type -1,
     * before any stream exists. Default-built streams therefore offer them. If registration fails,
     * the failure is logged and the class still loads.
     */
    static
    {
        try
        {               
            registerCodec(__redEncodingName, 90000, new MulticastFunction<VideoCodec>()
            {
                public VideoCodec invoke()
                {
                    try
                    {
                        // If construction throws, the callback returns null instead of propagating
                        // the exception.
                        return createRedCodec();
                    }
                    catch(Exception ex)
                    {
                        return null;
                    }
                }
            }, false);

            registerCodec(__ulpFecEncodingName, 90000, new MulticastFunction<VideoCodec>()
            {
                public VideoCodec invoke()
                {
                    try
                    {
                        return createUlpFecCodec();
                    }
                    catch(Exception ex)
                    {
                        return null;
                    }
                }
            }, false);
        }
        catch(Exception ex)
        {
            LogDispatcher.info("Could not register default video stream formats.", ex);
        }
    }

    /**
     * Creates a stream of video on a peerLink.
     */
    public VideoStream(LocalMediaStream localStream) throws Exception
    {
        // Defaults to being the preferred offerer format and to offering every codec registered at
        // this moment.
        this(localStream, true);
    }

    /**
     * Creates a stream of video on a peerLink.
     */
    public VideoStream(LocalMediaStream localStream, boolean isPreferredOffererFormat) throws Exception
    {
        // getStreamFormats is evaluated here, so codecs registered after construction are not
        // among this stream's formats.
        this(localStream, isPreferredOffererFormat, getStreamFormats());
    }

    /**
     * Creates a stream of video on a peerLink.
     */
    public VideoStream(LocalMediaStream localStream, boolean isPreferredOffererFormat, StreamFormat[] formats) throws Exception
    {
        // Java requires the super call first, so the null check on localStream only runs after the
        // base stream is built.
        super(StreamType.Video, StreamProtocol.Rtp, formats, isPreferredOffererFormat);

        if (localStream == null)
        {
            throw new Exception("localStream cannot be null.");
        }

        _localStream = localStream;

        super.setMaxQueuedPackets(30);

        // A final reference the anonymous handlers can capture, so they can call this instance's
        // private handlers.
        final VideoStream videoStream = this;
        // Each wrapper catches exceptions thrown by its handler. The handlers also catch and log
        // their own failures.
        super.addOnLinkInit(new ConsumerChain<StreamLinkInitArgs>()
        {
            public void invoke(StreamLinkInitArgs args)
            {
                try
                {
                    videoStream.onStreamLinkInit(args);
                }
                catch (Exception ex)
                {
                }
            }
        });
        super.addOnLinkUp(new ConsumerChain<StreamLinkUpArgs>()
        {
            public void invoke(StreamLinkUpArgs args)
            {
                try
                {
                    videoStream.onStreamLinkUp(args);
                }
                catch (Exception ex)
                {
                }
            }
        });
        super.addOnLinkDown(new ConsumerChain<StreamLinkDownArgs>()
        {
            public void invoke(StreamLinkDownArgs args)
            {
                try
                {
                    videoStream.onStreamLinkDown(args);
                }
                catch (Exception ex)
                {
                }
            }
        });
    }

    /**
     * True if either direction is bypassed. For example, after setBypassEncode(true) alone this
     * returns true even though decoding still runs. The setter sets both flags.
     */
    public boolean getBypassCodec()
    {
        return getBypassEncode() || getBypassDecode();
    }

    public void setBypassCodec(boolean value)
    {
        setBypassEncode(value); setBypassDecode(value);
    }

    /**
     * Parses the outgoing SDP text and walks every media description, not only video, looking at
     * rtpmap attributes. Each one whose lowercased encoding name is vp8 gets an RTCP feedback
     * attribute for the same payload type. For example, payload type 100 named VP8 gains feedback
     * with payload type 100, "nack" and "pli". The SDP is then re-serialized.
     */
    private void onLinkOfferAnswer(LinkOfferAnswerArgs args) throws Exception
    {
        SDPMessage sdpMessage = SDPMessage.parse(args.getOfferAnswer().getSdpMessage());

        for (SDPMediaDescription mediaDescription : sdpMessage.getMediaDescriptions())
        {
            for (SDPAttribute mediaAttribute : mediaDescription.getMediaAttributes())
            {

                if (mediaAttribute instanceof SDPRtpMapAttribute)
                {
                    SDPRtpMapAttribute rtpMapAttribute = (SDPRtpMapAttribute)mediaAttribute;

                    String encodingName = Strings.toLower(rtpMapAttribute.getEncodingName());
                    if (encodingName == null ? encodingName == "vp8" : encodingName.equals("vp8"))
                    {
                        // Advertise PLI feedback for VP8 payloads.
                        mediaDescription.addMediaAttribute(new SDPRtcpFeedbackAttribute(rtpMapAttribute.getPayloadType(), "nack", "pli"));
                    }
                }
            }
        }
    
        // Writes the edited SDP back; without this step the added feedback attributes would be
        // lost.
        args.getOfferAnswer().setSdpMessage(sdpMessage.toString());
    }

    /**
     * Undoes onStreamLinkUp for one link and stream index. It ends the remote stream, removes the
     * outgoing render provider from the local track, and clears both stored providers. Any failure
     * is logged.
     */
    private void onStreamLinkDown(StreamLinkDownArgs args)
    {
        try
        {
            MediaStream remoteStream = LinkExtensions.getDeleteRemoteStream(args.getLink());
            // A null remote stream is skipped, so ending is attempted only when one is found.
            if (remoteStream != null)
            {
                remoteStream.end();
            }

            // Checks only the first video track, the same one onStreamLinkUp attached the outgoing
            // provider to.
            if (ArrayHelper.length(_localStream.getVideoTracks()) > 0)
            {
                MediaStreamTrack localTrack = _localStream.getVideoTracks()[0];
                // Providers are stored per link and stream index, so several video streams on one
                // link keep separate providers.
                RemoteVideoRenderProvider localRenderProvider = LinkExtensions.getRemoteVideoRenderProvider(args.getLink(), args.getStreamIndex());
                if (localRenderProvider != null)
                {
                    localTrack.removeVideoRender(localRenderProvider);
                    LinkExtensions.unsetRemoteVideoRenderProvider(args.getLink(), args.getStreamIndex());
                }
            }

            // Cleared even when the local stream has no video track, because link init stores the
            // local renderer independently of tracks.
            LinkExtensions.unsetLocalVideoRenderProvider(args.getLink(), args.getStreamIndex());
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not process video stream link down event.", ex);
        }
    }

    /**
     * Runs once per new link, before negotiation completes. It hooks the link's offer/answer so
     * SDP passes through onLinkOfferAnswer, then asks the local stream's factory for a renderer
     * for this peer.
     */
    private void onStreamLinkInit(StreamLinkInitArgs args)
    {
        try
        {
            final VideoStream videoStream = this;

            args.getLink().removeOnOfferAnswer(new ConsumerChain<LinkOfferAnswerArgs>()
            {
                public void invoke(LinkOfferAnswerArgs args0)
                {
                    try
                    {
                        videoStream.onLinkOfferAnswer(args0);
                    }
                    catch (Exception ex0)
                    {
                    }
                }
            });
            // From here on, each offer/answer the link raises is rewritten by onLinkOfferAnswer
            // before use.
            args.getLink().addOnOfferAnswer(new ConsumerChain<LinkOfferAnswerArgs>()
            {
                public void invoke(LinkOfferAnswerArgs args0)
                {
                    try
                    {
                        videoStream.onLinkOfferAnswer(args0);
                    }
                    catch (Exception ex0)
                    {
                    }
                }
            });

            FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider> createVideoRenderProvider = _localStream.getCreateVideoRenderProvider();
            // A null factory is treated as a stopped local stream; the link then gets no local
            // renderer.
            if (createVideoRenderProvider == null)
            {
                LogDispatcher.error("Video stream initialized for a new peer link, but local media stream has been stopped!");
            }
            else
            {
                // The factory receives the peer's id and state, so it can build a different
                // renderer per peer.
                CreateVideoRenderProviderArgs createArgs = new CreateVideoRenderProviderArgs();
                createArgs.setPeerId(args.getPeerId());
                createArgs.setPeerState(args.getPeerState());

                VideoRenderProvider localRenderProvider = createVideoRenderProvider.invoke(createArgs);
                // A null renderer is allowed. onStreamLinkUp then finds no local render provider
                // and attaches none to the remote track.
                if (localRenderProvider == null)
                {
                    LogDispatcher.warn("Video stream initialized for a new peer link, but no video render provider could be found. Incoming video will be discarded. GetMediaArgs.CreateVideoRenderProvider must be set to render video media (no default exists for this platform).");
                }
                else
                {            
                    // Stored under this link and stream index; onStreamLinkUp reads it back and
                    // onStreamLinkDown clears it.
                    LinkExtensions.setLocalVideoRenderProvider(args.getLink(), localRenderProvider, args.getStreamIndex()); 
                }
            }
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not process video stream link init event.", ex);
        }
    }

    /**
     * Builds everything for one negotiated link: matched format and registration pairs, the
     * outgoing render provider, decoders, the incoming capture provider, and the remote track with
     * its local renderer. Failures of individual parts are logged and the rest continues; any
     * other exception is logged at the end.
     */
    private void onStreamLinkUp(StreamLinkUpArgs args)
    {
        try
        {
            // Without a negotiated video stream nothing is created, and the remote stream is not
            // touched.
            if (args.getNegotiatedStream() == null)
            {
                LogDispatcher.error("Could not find negotiated video stream. Perhaps the peer did not include a video stream in their offer/answer.");
                return;
            }

            ArrayList<StreamFormat> negotiatedStreamFormats = new ArrayList<StreamFormat>();
            ArrayList<VideoRegistration> negotiatedRegistrations = new ArrayList<VideoRegistration>();
            // Pairs formats and registrations by index. For each negotiated format in order, every
            // registration with the same encoding name (compared lowercased), equal clock rate and
            // equal encoding parameters (two nulls count as equal) is added. For example, a
            // negotiated "RED" at 90000 matches the registration "red" at 90000. A format matching
            // two registrations appears twice.
            for (StreamFormat streamFormat : args.getNegotiatedStream().getFormats())
            {
                for (VideoRegistration registration : VideoStream.getRegistrations(streamFormat.getEncodingName()))
                {
                    String encodingParameters = registration.getEncodingParameters();
                    if (registration.getClockRate() == streamFormat.getClockRate() && 
                        (
                            encodingParameters == null ?
                            encodingParameters == streamFormat.getEncodingParameters() :
                            encodingParameters.equals(streamFormat.getEncodingParameters())))
                    {
                        negotiatedStreamFormats.add(streamFormat);
                        negotiatedRegistrations.add(registration);
                    }
                }
            }
    
            // With no match the method returns before creating the remote stream or any provider,
            // so the link carries no video.
            if (ListHelper.size(negotiatedRegistrations) <= 0)
            {
                return;
            }

            // The first pair, in negotiated format order, sets the outgoing encoder format and the
            // clock rate given to both renderers.
            StreamFormat firstNegotiatedStreamFormat = ListHelper.asList(negotiatedStreamFormats).get(0);
            VideoRegistration firstNegotiatedRegistration = ListHelper.asList(negotiatedRegistrations).get(0);
    
            MediaStream remoteStream = LinkExtensions.getInsertRemoteStream(args.getLink());

            RemoteVideoRenderProvider localRenderProvider = null;
            // Built only when the local stream has a video track. Otherwise localRenderProvider
            // stays null and is passed to the capture provider as null.
            if (ArrayHelper.length(_localStream.getVideoTracks()) > 0)
            {
                // Receives the first pair plus every matched format. The outgoing simulation,
                // bypass and FEC settings are copied at this moment.
                localRenderProvider = new RemoteVideoRenderProvider(args.getConference(), args.getLink(), this, firstNegotiatedStreamFormat, negotiatedStreamFormats.toArray(new StreamFormat[0]), firstNegotiatedRegistration, this.getDisableFEC());
                localRenderProvider.setDropPacketProbability(this.getOutgoingDropPacketProbability());
                localRenderProvider.setDelayPacketProbability(this.getOutgoingDelayPacketProbability());
                localRenderProvider.setDelayPacketMaximum(this.getOutgoingDelayPacketMaximum());
                localRenderProvider.setBypassEncode(this.getBypassEncode());
                localRenderProvider.setPercentLossToTriggerFEC(this.getPercentLossToTriggerFEC());
    
                // Stored before initialization, so onStreamLinkDown can find and detach it even if
                // initialization fails.
                LinkExtensions.setRemoteVideoRenderProvider(args.getLink(), localRenderProvider, args.getStreamIndex()); 
        
                try
                {
                    VideoRenderInitializeArgs renderInitArgs = new VideoRenderInitializeArgs();
                    renderInitArgs.setLocalStream(_localStream);
                    renderInitArgs.setRemoteStream(remoteStream);
                    renderInitArgs.setClockRate(firstNegotiatedRegistration.getClockRate());
                    localRenderProvider.initializeInternal(renderInitArgs);
                }
                catch (Exception ex0)
                {
                    LogDispatcher.error("Could not initialize remote video render provider.", ex0);
                }

                // Attached to the first track after the initialization attempt, even when
                // initialization threw.
                _localStream.getVideoTracks()[0].addVideoRender(localRenderProvider);
            }

            ArrayList<VideoCodec> decoders = new ArrayList<VideoCodec>();
            // Creates one decoder per matched pair and gives it the payload type of the paired
            // negotiated format. A decoder that fails is logged and skipped, and the others are
            // still created.
            for (int i = 0; i < ListHelper.size(negotiatedRegistrations); i++)
            {
                LogDispatcher.info("Creating video decoder: {0}", new String[] { ListHelper.asList(negotiatedRegistrations).get(i).getKey() });

                try
                {
                    VideoCodec decoder = ListHelper.asList(negotiatedRegistrations).get(i).createCodec(CodecUsage.Decoder, args.getConference(), args.getLink(), args.getLink().getPeerId(), args.getLink().getPeerState());
                    decoder.setPayloadType(ListHelper.asList(negotiatedStreamFormats).get(i).getPayloadType());
                    decoders.add(decoder);
                }
                catch (Exception ex0)
                {
                    LogDispatcher.error(Strings.format("Could not create video decoder: {0}", ListHelper.asList(negotiatedRegistrations).get(i).getKey()), ex0); 
                }
            }
    
            // Given the whole negotiated stream, the decoders built above, the possibly null
            // outgoing render provider and the jitter buffer lengths. The incoming simulation, PLI
            // and bypass settings follow.
            RemoteVideoCaptureProvider videoCaptureProvider = new RemoteVideoCaptureProvider(args.getLink(), args.getNegotiatedStream(), this, args.getStreamIndex(), decoders.toArray(new VideoCodec[0]), localRenderProvider, this.getJitterBufferLength(), this.getJitterBufferMaxLength());
            videoCaptureProvider.setDropPacketProbability(this.getIncomingDropPacketProbability());
            videoCaptureProvider.setDelayPacketProbability(this.getIncomingDelayPacketProbability());
            videoCaptureProvider.setDelayPacketMaximum(this.getIncomingDelayPacketMaximum());
            videoCaptureProvider.setDisablePLI(this.getDisablePLI());
            videoCaptureProvider.setBypassDecode(this.getBypassDecode());

            try
            {
                // A start failure is logged, and the remote track is still built and added below.
                videoCaptureProvider.startInternal();
            }
            catch (Exception ex0)
            {
                LogDispatcher.error("Could not start remote video capture provider.", ex0);
            }
    
            // The renderer stored at link init, or null if none was created then. It is
            // initialized like the outgoing provider, with the first registration's clock rate.
            VideoRenderProvider localRenderProvider2 = LinkExtensions.getLocalVideoRenderProvider(args.getLink(), args.getStreamIndex());
    
            if (localRenderProvider2 != null)
            {
                try
                {
                    VideoRenderInitializeArgs renderInitArgs2 = new VideoRenderInitializeArgs();
                    renderInitArgs2.setLocalStream(_localStream);
                    renderInitArgs2.setRemoteStream(remoteStream);
                    renderInitArgs2.setClockRate(firstNegotiatedRegistration.getClockRate());
                    localRenderProvider2.initializeInternal(renderInitArgs2);
                }
                catch (Exception ex0)
                {
                    LogDispatcher.error("Could not initialize local video render provider.", ex0);
                }
            }
    
            // Wraps the capture provider as a track so decoded incoming video reaches anything
            // rendering it.
            MediaStreamTrack remoteTrack = MediaStreamTrack.fromVideoCapture(videoCaptureProvider, false);

            if (localRenderProvider2 != null)
            {
                remoteTrack.addVideoRender(localRenderProvider2);
            }
    
            // The track is added whether or not a local renderer exists.
            remoteStream.addVideoTrack(remoteTrack);        
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not process video stream link up event.", ex);
        }
    }

    private static VideoCodec createRedCodec()
    {
        return new RedCodec();
    }

    private static VideoCodec createUlpFecCodec()
    {
        return new UlpFecCodec();
    }

    private static VideoCodec createJpegCodec()
    {
        return new JpegCodec();
    }

    /**
     * Builds one StreamFormat per registration from the registry snapshot, preferred codecs first.
     * A registration made without a static payload type carries -1.
     */
    private static StreamFormat[] getStreamFormats() throws Exception
    {
        ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>();

        for (VideoRegistration registration : getRegistrations())
        {
            formats.add(new StreamFormat(registration.getStaticPayloadType(), registration.getEncodingName(), registration.getClockRate(), registration.getEncodingParameters()));
        }

        return formats.toArray(new StreamFormat[0]);
    }

    /**
     * Returns all registrations: preferred ones in registration order, then the others in
     * registration order.
     */
    static VideoRegistration[] getRegistrations()
    {
        ArrayList<VideoRegistration> registrations = new ArrayList<VideoRegistration>();
        
        synchronized (_registrationsLock)
        {
            for (VideoRegistration preferredRegistration : _preferredRegistrationsList)
            {
                registrations.add(preferredRegistration);
            }

            for (VideoRegistration registration : _registrationsList)
            {
                registrations.add(registration);
            }
        }

        return registrations.toArray(new VideoRegistration[0]);
    }

    /**
     * The same snapshot, filtered to registrations whose lowercased encoding name equals the
     * lowercased argument, keeping preferred-first order.
     */
    static VideoRegistration[] getRegistrations(String encodingName)
    {
        ArrayList<VideoRegistration> registrations = new ArrayList<VideoRegistration>();

        synchronized (_registrationsLock)
        {
            for (VideoRegistration preferredRegistration : _preferredRegistrationsList)
            {
                String preferredEncodingName = Strings.toLower(preferredRegistration.getEncodingName());
                if (preferredEncodingName == null ? preferredEncodingName == Strings.toLower(encodingName) : preferredEncodingName.equals(Strings.toLower(encodingName)))
                {
                    registrations.add(preferredRegistration);
                }
            }

            for (VideoRegistration registration : _registrationsList)
            {
                String encodingNameLower = Strings.toLower(registration.getEncodingName());
                if (encodingNameLower == null ? encodingNameLower == Strings.toLower(encodingName) : encodingNameLower.equals(Strings.toLower(encodingName)))
                {
                    registrations.add(registration);
                }
            }
        }

        return registrations.toArray(new VideoRegistration[0]);
    }

    /**
     * Enables usage of a video codec in future streams.
     */
    public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, MulticastFunction<VideoCodec> createCodecCallback) throws Exception
    {
        // Registers as non-preferred.
        registerCodec(encodingName, clockRate, staticPayloadType, createCodecCallback, false);
    }

    /**
     * Enables usage of a video codec in future streams.
     */
    public static void registerCodec(String encodingName, int clockRate, MulticastFunction<VideoCodec> createCodecCallback, boolean isPreferred) throws Exception
    {
        // -1 stands for no static payload type; it passes both payload type checks below.
        registerCodec(encodingName, clockRate, -1, createCodecCallback, isPreferred);
    }

    /**
     * Enables usage of a video codec in future streams.
     */
    public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, MulticastFunction<VideoCodec> createCodecCallback, boolean isPreferred) throws Exception
    {
        // Validation happens before the registry is touched, so a rejected call leaves the
        // existing registrations unchanged.
        if (encodingName == null)
        {
            throw new Exception("Encoding name cannot be null.");
        }

        if (clockRate < 0)
        {
            throw new Exception("Clock rate cannot be negative.");
        }

        // Payload types 72-76 would conflict with RTCP packet types when RTCP is multiplexed.
        if (staticPayloadType > 127)
        {
            throw new Exception("Static payload types cannot be greater than 127.");
        }

        // For example, 74 is rejected while 71 and 77 are accepted.
        if (staticPayloadType >= 72 && staticPayloadType <= 76)
        {
            throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
        }

        VideoRegistration registration = new VideoRegistration();
        registration.setEncodingName(encodingName);
        registration.setClockRate(clockRate);
        registration.setStaticPayloadType(staticPayloadType);
        registration.setCreateCodecCallback(createCodecCallback);
        registration.setPreferred(isPreferred);

        // The lookup, removal and insertion all happen under one lock, so no reader sees the key
        // in the hash without it being in one list.
        synchronized (_registrationsLock)
        {
            Holder<VideoRegistration> existingRegistrationHolder = new Holder<>(null);
            boolean existingRegistrationFound = HashMapUtil.getInto(_registrationsHash, registration.getKey(), existingRegistrationHolder);
            VideoRegistration existingRegistration = existingRegistrationHolder.getValue();
            // When the key already exists, the old registration is removed from both lists; only
            // one holds it, so the other removal finds nothing. The new entry is appended, so
            // re-registering moves a codec to the end of its list and can move it between the
            // preferred and non-preferred lists.
            if (existingRegistrationFound)
            {
                LogDispatcher.warn("Overwriting existing video codec registration ({0}).", new String[] { registration.getKey() });
                _registrationsList.remove(existingRegistration);
                _preferredRegistrationsList.remove(existingRegistration);
            }
    
            // Replaces any previous hash entry under the same key.
            HashMapUtil.asMap(_registrationsHash).put(registration.getKey(), registration);
            if (registration.getPreferred())
            {
                _preferredRegistrationsList.add(registration);
            }
            else
            {
                _registrationsList.add(registration);
            }
        }
    }

    /**
     * Enables usage of a video codec in future peerLinks.
     */
    public static void registerCodec(String encodingName, MulticastFunction<VideoCodec> createCodecCallback, boolean isPreferred) throws Exception
    {
        // Defaults the clock rate to 90000.
        registerCodec(encodingName, 90000, createCodecCallback, isPreferred);
    }

    /**
     * Enables usage of a video codec in future peerLinks.
     */
    public static void registerCodec(String encodingName, MulticastFunction<VideoCodec> createCodecCallback) throws Exception
    {
        registerCodec(encodingName, createCodecCallback, false);
    }

    /**
     * Enables usage of a video codec in future peerLinks.
     */
    public static void registerCodec(String encodingName, int clockRate, MulticastFunction<VideoCodec> createCodecCallback) throws Exception
    {
        registerCodec(encodingName, clockRate, createCodecCallback, false);
    }

    /**
     * Registers JPEG at clock rate 90000 with static payload type 26, as non-preferred. The static
     * initializer does not register it, and streams take their formats at construction, so it must
     * be called before creating streams that should offer JPEG.
     */
    public static void registerJpegCodec() throws Exception
    {
        registerCodec(__jpegEncodingName, 90000, __jpegPayloadType, new MulticastFunction<VideoCodec>()
        {
            public VideoCodec invoke()
            {
                try
                {
                    return createJpegCodec();
                }
                catch(Exception ex)
                {
                    return null;
                }
            }
        }, false);
    }
}
