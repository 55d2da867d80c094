package fm.icelink.webrtc;

import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.ArrayList;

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
 * Represents a WebRTC audio stream.
 */
public class AudioStream extends BaseWebRTCStream {

    private static String __pcmuEncodingName = "PCMU";
    private static String __pcmaEncodingName = "PCMA";
    private static int __pcmuPayloadType = 0;
    private static int __pcmaPayloadType = 8;

    /**
     * This registry is shared by all streams. The hash keys registrations by getKey(), so a repeat
     * registration replaces the old one. The lists keep the offer order, preferred entries ahead
     * of the rest. All three are touched only while holding _registrationsLock.
     */
    private static java.util.HashMap<String, AudioRegistration> _registrationsHash;
    private static java.util.ArrayList<AudioRegistration> _registrationsList;
    private static java.util.ArrayList<AudioRegistration> _preferredRegistrationsList;
    private static Object _registrationsLock;

    static
    {
        _registrationsHash = new java.util.HashMap<String, AudioRegistration>();
        _registrationsList = new java.util.ArrayList<AudioRegistration>();
        _preferredRegistrationsList = new java.util.ArrayList<AudioRegistration>();
        _registrationsLock = new Object();

        // Register default audio codecs.
        try
        {
            // Registered as not preferred, so any codec registered as preferred is offered ahead
            // of PCMU and PCMA.
            registerCodec(
                __pcmuEncodingName, 
                8000, 
                1, 
                __pcmuPayloadType, 
                new MulticastFunction<AudioCodec>()
                {
                    @Override
                    public AudioCodec invoke()
                    {
                        // The factory turns a failure to build the codec into a null return rather
                        // than an exception.
                        AudioCodec nativeReturnValue = null;
                        try
                        {
                            nativeReturnValue = createPcmuCodec();
                        }
                        catch (Exception ex)
                        {
                            nativeReturnValue = null;
                        }
                        return nativeReturnValue;
                    }
                },
                false);

            registerCodec(
                __pcmaEncodingName, 
                8000, 
                1, 
                __pcmaPayloadType, 
                new MulticastFunction<AudioCodec>()
                {
                    @Override
                    public AudioCodec invoke()
                    {
                        AudioCodec nativeReturnValue = null;
                        try
                        {
                            nativeReturnValue = createPcmaCodec();
                        }
                        catch (Exception ex)
                        {
                            nativeReturnValue = null;
                        }
                        return nativeReturnValue;
                    }
                },
                false);
        }
        catch (Exception ex)
        {
            // registerCodec throws only when its argument checks fail, and these fixed values pass
            // them.
            LogDispatcher.debug("Could not register default audio stream formats.", ex);
        }
    }

    ///
    /// <summary>
    /// Instantiates a new instance of <see cref="AudioStream"/> with the specified local media stream.
    /// </summary>
    ///
    /// <param name="localStream">
    /// The local media stream which should be used for this conference.
    /// </param>
    ///
    public AudioStream(
        final LocalMediaStream localStream,
        boolean enabled,
        StreamFormat[] formats) throws Exception
    {
        // Java requires the super call first, so the null check on localStream can only follow it.
        super(StreamType.Audio, StreamProtocol.Rtp, formats, enabled);
        if (localStream == null)
        {
            throw new Exception("localStream cannot be null.");
        }
        _localStream = localStream;
        
        // At most 50 packets may wait in the base stream's queue.
        super.setMaxQueuedPackets(50);
        
        // Alias for this stream inside the anonymous handlers below.
        final AudioStream self = this;
        
        // Each handler swallows exceptions. The target methods already catch and log their own
        // failures, so an exception cannot propagate into the base stream's event chain.
        super.addOnLinkInit(new ConsumerChain<StreamLinkInitArgs>()
        {
            @Override
            public void invoke(StreamLinkInitArgs args)
            {
                try
                {
                    self.onStreamLinkInit(args);
                }
                catch (Exception ex)
                { }
            }
        });
        
        super.addOnLinkUp(new ConsumerChain<StreamLinkUpArgs>()
        {
            @Override
            public void invoke(StreamLinkUpArgs args)
            {
                try
                {
                    self.onStreamLinkUp(args);
                }
                catch (Exception ex)
                { }
            }
        });
        
        super.addOnLinkDown(new ConsumerChain<StreamLinkDownArgs>()
        {
            @Override
            public void invoke(StreamLinkDownArgs args)
            {
                try
                {
                    self.onStreamLinkDown(args);
                }
                catch (Exception ex)
                { }
            }
        });
    }
    
    /**
     * Formats are read from the registry at construction, so codecs registered afterwards are not
     * offered by this stream.
     */
    public AudioStream(
        LocalMediaStream localStream, boolean enabled) throws Exception
    {
        this(localStream, enabled, getStreamFormats());
    }
    
    public AudioStream(
        LocalMediaStream localStream) throws Exception
    {
        this(localStream, true);
    }

    ///
    /// <summary>
    /// Creates a new PCMA codec.
    /// </summary>
    ///
    /// <returns>
    /// A new PCMA codec.
    /// </returns>
    ///
    private static AudioCodec createPcmaCodec()
    {
        return new PcmaCodec();
    }

    ///
    /// <summary>
    /// Creates a new PCMU codec.
    /// </summary>
    ///
    /// <returns>
    /// A new PCMU codec.
    /// </returns>
    ///
    private static AudioCodec createPcmuCodec()
    {
        return new PcmuCodec();
    }

    private boolean _disablePLC;
    ///
    /// <summary>
    /// Gets or sets whether the internal packet loss concealment mechanism
    /// of the codecs should be disabled.
    /// </summary>
    ///
    /// <value>
    /// Whether the internal packet loss concealment mechanism
    /// of the codecs should be disabled.
    /// </value>
    ///
    public boolean getDisablePLC()
    {
        return _disablePLC;
    }
    ///
    /// <summary>
    /// Gets or sets whether the internal packet loss concealment mechanism
    /// of the codecs should be disabled.
    /// </summary>
    ///
    /// <value>
    /// Whether the internal packet loss concealment mechanism
    /// of the codecs should be disabled.
    /// </value>
    ///
    public void setDisablePLC(boolean value)
    {
        _disablePLC = value;
    }

    private boolean _bypassEncode;
    ///
    /// <summary>
    /// Gets or sets whether the codec should be bypassed for
    /// outgoing audio (helpful for diagnostic purposes).
    /// </summary>
    ///
    /// <value>
    /// Whether the codec should be bypassed for 
    /// outgoing audio.
    /// </value>
    ///
    public boolean getBypassEncode()
    {
        return _bypassEncode;
    }
    ///
    /// <summary>
    /// Gets or sets whether the codec should be bypassed for
    /// outgoing audio (helpful for diagnostic purposes).
    /// </summary>
    ///
    /// <value>
    /// Whether the codec should be bypassed for 
    /// outgoing audio.
    /// </value>
    ///
    public void setBypassEncode(boolean value)
    {
        _bypassEncode = value;
    }

    private boolean _bypassDecode;
    ///
    /// <summary>
    /// Gets or sets whether the codec should be bypassed for
    /// incoming audio (helpful for diagnostic purposes).
    /// </summary>
    ///
    /// <value>
    /// Whether the codec should be bypassed for 
    /// incoming audio.
    /// </value>
    ///
    public boolean getBypassDecode()
    {
        return _bypassDecode;
    }
    ///
    /// <summary>
    /// Gets or sets whether the codec should be bypassed for
    /// incoming audio (helpful for diagnostic purposes).
    /// </summary>
    ///
    /// <value>
    /// Whether the codec should be bypassed for 
    /// incoming audio.
    /// </value>
    ///
    public void setBypassDecode(boolean value)
    {
        _bypassDecode = value;
    }

    ///
    /// <summary>
    /// Gets or sets whether the codec should be bypassed.
    /// </summary>
    ///
    /// <value>
    /// Whether the codec should be bypassed.
    /// </value>
    ///
    public boolean getBypassCodec()
    {
        // True when either direction is bypassed; the setter changes both directions together.
        return (getBypassEncode() || getBypassDecode());
    }
    ///
    /// <summary>
    /// Gets or sets whether the codec should be bypassed.
    /// </summary>
    ///
    /// <value>
    /// Whether the codec should be bypassed.
    /// </value>
    ///
    public void setBypassCodec(boolean value)
    {
        this.setBypassEncode(value);
        this.setBypassDecode(value);
    }

    ///
    /// <summary>
    /// Gets or sets the outgoing packet drop probability.
    /// </summary>
    ///
    public int getDropPacketProbability()
    {
        // Shorthand for the outgoing setting; the incoming side has its own property.
        return getOutgoingDropPacketProbability();
    }
    ///
    /// <summary>
    /// Gets or sets the outgoing packet drop probability.
    /// </summary>
    ///
    public void setDropPacketProbability(int value)
    {
        setOutgoingDropPacketProbability(value);
    }

    ///
    /// <summary>
    /// Gets or sets the outgoing packet delay probability.
    /// </summary>
    ///
    public int getDelayPacketProbability()
    {
        return getOutgoingDelayPacketProbability();
    }
    ///
    /// <summary>
    /// Gets or sets the outgoing packet delay probability.
    /// </summary>
    ///
    public void setDelayPacketProbability(int value)
    {
        setOutgoingDelayPacketProbability(value);
    }

    ///
    /// <summary>
    /// Gets or sets the maximum outgoing packet delay interval in milliseconds.
    /// </summary>
    ///
    public int getDelayPacketMaximum()
    {
        return getOutgoingDelayPacketMaximum();
    }
    ///
    /// <summary>
    /// Gets or sets the maximum outgoing packet delay interval in milliseconds.
    /// </summary>
    ///
    public void setDelayPacketMaximum(int value)
    {
        setOutgoingDelayPacketMaximum(value);
    }

    private int __outgoingDropPacketProbability;
    ///
    /// <summary>
    /// Gets or sets the outgoing packet drop probability.
    /// </summary>
    ///
    /// <value>
    /// Whether the outgoing packet drop probability.
    /// </value>
    ///
    public int getOutgoingDropPacketProbability()
    {
        return __outgoingDropPacketProbability;
    }
    ///
    /// <summary>
    /// Gets or sets the outgoing packet drop probability.
    /// </summary>
    ///
    /// <value>
    /// Whether the outgoing packet drop probability.
    /// </value>
    ///
    public void setOutgoingDropPacketProbability(int value)
    {
        // Clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        __outgoingDropPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0);
    }

    private int __incomingDropPacketProbability;
    ///
    /// <summary>
    /// Gets or sets the incoming packet drop probability.
    /// </summary>
    ///
    /// <value>
    /// Whether the incoming packet drop probability.
    /// </value>
    ///
    public int getIncomingDropPacketProbability()
    {
        return __incomingDropPacketProbability;
    }
    ///
    /// <summary>
    /// Gets or sets the incoming packet drop probability.
    /// </summary>
    ///
    /// <value>
    /// Whether the incoming packet drop probability.
    /// </value>
    ///
    public void setIncomingDropPacketProbability(int value)
    {
        __incomingDropPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0);
    }

    private int __outgoingDelayPacketProbability;
    ///
    /// <summary>
    /// Gets or sets the outgoing packet delay probability.
    /// </summary>
    ///
    /// <value>
    /// Whether the outgoing packet delay probability.
    /// </value>
    ///
    public int getOutgoingDelayPacketProbability()
    {
        return __outgoingDelayPacketProbability;
    }
    ///
    /// <summary>
    /// Gets or sets the outgoing packet delay probability.
    /// </summary>
    ///
    /// <value>
    /// Whether the outgoing packet delay probability.
    /// </value>
    ///
    public void setOutgoingDelayPacketProbability(int value)
    {
        __outgoingDelayPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0);
    }

    private int __incomingDelayPacketProbability;
    ///
    /// <summary>
    /// Gets or sets the incoming packet delay probability.
    /// </summary>
    ///
    /// <value>
    /// Whether the incoming packet delay probability.
    /// </value>
    ///
    public int getIncomingDelayPacketProbability()
    {
        return __incomingDelayPacketProbability;
    }
    ///
    /// <summary>
    /// Gets or sets the incoming packet delay probability.
    /// </summary>
    ///
    /// <value>
    /// Whether the incoming packet delay probability.
    /// </value>
    ///
    public void setIncomingDelayPacketProbability(int value)
    {
        __incomingDelayPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0);
    }

    private int __outgoingDelayPacketMaximum;
    ///
    /// <summary>
    /// Gets or sets the maximum outgoing packet delay interval in milliseconds.
    /// </summary>
    ///
    /// <value>
    /// Whether the maximum outgoing packet delay interval in milliseconds.
    /// </value>
    ///
    public int getOutgoingDelayPacketMaximum()
    {
        return __outgoingDelayPacketMaximum;
    }
    ///
    /// <summary>
    /// Gets or sets the maximum outgoing packet delay interval in milliseconds.
    /// </summary>
    ///
    /// <value>
    /// Whether the maximum outgoing packet delay interval in milliseconds.
    /// </value>
    ///
    public void setOutgoingDelayPacketMaximum(int value)
    {
        // Negative values become 0, and there is no upper bound.
        __outgoingDelayPacketMaximum = MathUtil.max(value, 0);
    }

    private int __incomingDelayPacketMaximum;
    ///
    /// <summary>
    /// Gets or sets the maximum incoming packet delay interval in milliseconds.
    /// </summary>
    ///
    /// <value>
    /// Whether the maximum incoming packet delay interval in milliseconds.
    /// </value>
    ///
    public int getIncomingDelayPacketMaximum()
    {
        return __incomingDelayPacketMaximum;
    }
    ///
    /// <summary>
    /// Gets or sets the maximum incoming packet delay interval in milliseconds.
    /// </summary>
    ///
    /// <value>
    /// Whether the maximum incoming packet delay interval in milliseconds.
    /// </value>
    ///
    public void setIncomingDelayPacketMaximum(int value)
    {
        __incomingDelayPacketMaximum = MathUtil.max(value, 0);
    }

    /**
     * Defaults to 100 ms. This value and the maximum below are passed to the capture provider at
     * link up, and no ordering between the two is enforced here.
     */
    private int __jitterBufferLength = 100;
    ///
    /// <summary>
    /// Gets or sets the number of milliseconds to buffer decoded
    /// audio in order to account for jitter in arrival times.
    /// </summary>
    ///
    /// <value>
    /// The number of milliseconds to buffer decoded
    /// audio in order to account for jitter in arrival times.
    /// </value>
    ///
    public int getJitterBufferLength()
    {
        return __jitterBufferLength;
    }
    ///
    /// <summary>
    /// Gets or sets the number of milliseconds to buffer decoded
    /// audio in order to account for jitter in arrival times.
    /// </summary>
    ///
    /// <value>
    /// The number of milliseconds to buffer decoded
    /// audio in order to account for jitter in arrival times.
    /// </value>
    ///
    public void setJitterBufferLength(int value)
    {
        __jitterBufferLength = MathUtil.max(value, 0);
    }

    /**
     * Defaults to 300 ms.
     */
    private int __jitterBufferMaxLength = 300;
    ///
    /// <summary>
    /// Gets or sets the maximum number of milliseconds to buffer decoded
    /// audio in order to account for accelerating or slowing packet loss 
    /// concealment.
    /// </summary>
    ///
    /// <value>
    /// The maximum number of milliseconds to buffer decoded
    /// audio in order to account for accelerating or slowing packet loss 
    /// concealment.
    /// </value>
    ///
    public int getJitterBufferMaxLength()
    {
        return __jitterBufferMaxLength;
    }
    ///
    /// <summary>
    /// Gets or sets the maximum number of milliseconds to buffer decoded
    /// audio in order to account for accelerating or slowing packet loss 
    /// concealment.
    /// </summary>
    ///
    /// <value>
    /// The maximum number of milliseconds to buffer decoded
    /// audio in order to account for accelerating or slowing packet loss 
    /// concealment.
    /// </value>
    ///
    public void setJitterBufferMaxLength(int value)
    {
        __jitterBufferMaxLength = MathUtil.max(value, 0);
    }

    /**
     * Returns a snapshot of preferred registrations first, then the rest, each in registration
     * order. Copying under the lock lets callers iterate without holding it while other threads
     * register codecs.
     */
    static AudioRegistration[] getRegistrations()
    {
        ArrayList<AudioRegistration> nativeReturnValue;

        // Combine registrations.
        ArrayList<fm.icelink.webrtc.AudioRegistration> newRegistrations = new ArrayList<AudioRegistration>();
        synchronized (_registrationsLock)
        {
            for (AudioRegistration registration : _preferredRegistrationsList)
            {
                newRegistrations.add(registration);
            }

            for (AudioRegistration registration : _registrationsList)
            {
                newRegistrations.add(registration);
            }
        }
        nativeReturnValue = newRegistrations;

        // Return array of registrations.
        return ((AudioRegistration[])(nativeReturnValue.toArray(new AudioRegistration[0])));
    }

    /**
     * Uses the same order as getRegistrations(), keeping only entries whose encoding name matches
     * case-insensitively, e.g. "pcmu" matches "PCMU".
     */
    static AudioRegistration[] getRegistrations(
        String encodingName)
    {
        ArrayList<AudioRegistration> nativeReturnValue;

        // Combine registrations.
        ArrayList<fm.icelink.webrtc.AudioRegistration> returnedRegistrations = new ArrayList<AudioRegistration>();
        synchronized (_registrationsLock)
        {
            for (AudioRegistration registration : _preferredRegistrationsList)
            {
                String lowerEncodingName = Strings.toLower(registration.getEncodingName());
                // The null branch avoids calling equals on a null name. It matches only when the
                // lowered query is also null.
                if (lowerEncodingName == null ? lowerEncodingName == Strings.toLower(encodingName) : lowerEncodingName.equals(Strings.toLower(encodingName)))
                {
                    returnedRegistrations.add(registration);
                }
            }

            for (AudioRegistration registration : _registrationsList)
            {
                String lowerEncodingName = Strings.toLower(registration.getEncodingName());
                if (lowerEncodingName == null ? lowerEncodingName == Strings.toLower(encodingName) : lowerEncodingName.equals(Strings.toLower(encodingName)))
                {
                    returnedRegistrations.add(registration);
                }
            }
        }
        nativeReturnValue = returnedRegistrations;

        // Return array of registrations.
        return ((AudioRegistration[])(nativeReturnValue.toArray(new AudioRegistration[0])));
    }

    ///
    /// <summary>
    /// Gets PCMU encoding name.
    /// </summary>
    ///
    /// <value>
    /// The PCMU encoding name.
    /// </value>
    ///
    public static String getPcmuEncodingName()
    {
        return __pcmuEncodingName;
    }

    ///
    /// <summary>
    /// Gets PCMU payload type.
    /// </summary>
    ///
    /// <value>
    /// The payload type for PCMU.
    /// </value>
    ///
    public static int getPcmuPayloadType()
    {
        return __pcmuPayloadType;
    }

    ///
    /// <summary>
    /// Gets PCMA encoding name.
    /// </summary>
    ///
    /// <value>
    /// The PCMA encoding name.
    /// </value>
    ///
    public static String getPcmaEncodingName()
    {
        return __pcmaEncodingName;
    }

    ///
    /// <summary>
    /// Gets PCMA payload type.
    /// </summary>
    ///
    /// <value>
    /// The payload type for PCMA.
    /// </value>
    ///
    public static int getPcmaPayloadType()
    {
        return __pcmaPayloadType;
    }

    private LocalMediaStream _localStream;

    ///
    /// <summary>
    /// Gets a contructed array of audio stream formats.
    /// </summary>
    ///
    /// <returns>
    /// A contructed array of audio stream formats.
    /// </returns>
    ///
    private static StreamFormat[] getStreamFormats()
        throws Exception
    {
        // Builds one format per registration in getRegistrations() order, which becomes this
        // stream's offer order. Registrations without a static payload type pass -1 through.
        ArrayList<StreamFormat> formatsList = new ArrayList<StreamFormat>();
        for (AudioRegistration registration : getRegistrations())
        {
            formatsList.add(new StreamFormat(
                registration.getStaticPayloadType(),
                registration.getEncodingName(),
                registration.getClockRate(),
                registration.getEncodingParameters()));
        }
        return ((StreamFormat[])(formatsList.toArray(new StreamFormat[0])));
    }
    
    ///
    /// <summary>
    /// Handles the stream link down event.
    /// </summary>
    ///
    /// <param name="args">
    /// A <see cref="StreamLinkDownArgs"/> that contains the stream link down arguments.
    /// </param>
    ///
    private void onStreamLinkDown(final StreamLinkDownArgs args)
    {
        // Undoes link init and link up for one link. The null checks let this run for a link whose
        // up event returned early.
        try
        {
            MediaStream remoteStream = LinkExtensions.getDeleteRemoteStream(
                args.getLink());
            if (remoteStream != null)
            {
                remoteStream.end();
            }
            
            // Mirrors link up, which attaches the encoder only to the first local audio track and
            // only when one exists.
            if (ArrayHelper.length(_localStream.getAudioTracks()) > 0)
            {
                MediaStreamTrack localAudioTrack = _localStream.getAudioTracks()[0];
                RemoteAudioRenderProvider audioRenderProvider = LinkExtensions.getRemoteAudioRenderProvider(
                    args.getLink(),
                    args.getStreamIndex());
                if (audioRenderProvider != null)
                {
                    // Detached before being unset, so the local track stops feeding this link's
                    // encoder.
                    localAudioTrack.removeAudioRender(audioRenderProvider);
                    LinkExtensions.unsetRemoteAudioRenderProvider(
                        args.getLink(), 
                        args.getStreamIndex());
                }
            }

            LinkExtensions.unsetLocalAudioRenderProvider(
                args.getLink(), 
                args.getStreamIndex());
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not process audio stream link down event.", ex);
        }
    }
    
    ///
    /// <summary>
    /// Handles the stream link init event.
    /// </summary>
    ///
    /// <param name="args">
    /// A <see cref="StreamLinkInitArgs"/> that contains the stream link initialization arguments.
    /// </param>
    ///
    private void onStreamLinkInit(final StreamLinkInitArgs args)
    {
        // Runs before link up and stores the provider that will play this peer's audio on the
        // link. It is initialized only at link up, once the negotiated clock rate and channel
        // count are known.
        try
        {
            FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider> invokeCreateLocalAudioRenderProvider = _localStream.getCreateAudioRenderProvider();
            // A null factory is treated as stopped local media. The link then has no local render
            // provider, and incoming audio gets no render.
            if (invokeCreateLocalAudioRenderProvider == null)
            {
                LogDispatcher.error("Audio stream initialized for a new peer link, but local media stream has been stopped!");
            }
            else
            {
                CreateAudioRenderProviderArgs renderProviderArgs = new CreateAudioRenderProviderArgs();
                renderProviderArgs.setPeerId(args.getPeerId());
                renderProviderArgs.setPeerState(args.getPeerState());
                AudioRenderProvider localRenderProvider = invokeCreateLocalAudioRenderProvider.invoke(renderProviderArgs);
                if (localRenderProvider != null)
                {
                    // Set and track the local audio render provider.
                    LinkExtensions.setLocalAudioRenderProvider(
                        args.getLink(),
                        localRenderProvider,
                        args.getStreamIndex());
                }
                else
                {
                    LogDispatcher.warn("Audio stream initialized for a new peer link, but no audio render provider could be found. Incoming audio will be discarded. GetMediaArgs.CreateAudioRenderProvider must be set to render audio media (no default exists for this platform).");
                }
            }
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not process audio stream link init event.", ex);
        }
    }
    
    ///
    /// <summary>
    /// Handles the stream link up event.
    /// </summary>
    ///
    /// <param name="args">
    /// A <see cref="StreamLinkUpArgs"/> that contains the stream link up arguments.
    /// </param>
    ///
    private void onStreamLinkUp(final StreamLinkUpArgs args)
    {
        // Wires one link once negotiation completes. It picks the matching registrations, puts an
        // encoder on the local track, builds decoders and a capture provider for incoming audio,
        // and initializes the local render provider.
        try
        {
            // Find negotiated registrations and store them.
            if (args.getNegotiatedStream() == null)
            {
                LogDispatcher.error("Could not find negotiated audio stream. Perhaps the peer did not include an audio stream in their offer/answer.");
                return;
            }
            else
            {
                // These lists are parallel: entry i of negotiatedFormats matched entry i of
                // negotiatedRegistrations. A format that matches several registrations appears
                // once per match. Order follows the peer's format order, then registry order.
                ArrayList<fm.icelink.StreamFormat> negotiatedFormats = new ArrayList<fm.icelink.StreamFormat>();
                ArrayList<fm.icelink.webrtc.AudioRegistration> negotiatedRegistrations = new ArrayList<fm.icelink.webrtc.AudioRegistration>();
                for (StreamFormat negotiatedFormat : args.getNegotiatedStream().getFormats())
                {
                    for (fm.icelink.webrtc.AudioRegistration registration : getRegistrations(negotiatedFormat.getEncodingName()))
                    {
                        String lhsEncodingParams = registration.getEncodingParameters();
                        String rhsEncodingParams = negotiatedFormat.getEncodingParameters();
                        // A match needs the same clock rate and equal encoding parameters, with
                        // two nulls counting as equal.
                        if (registration.getClockRate() == negotiatedFormat.getClockRate() &&
                            (lhsEncodingParams == null ? lhsEncodingParams == rhsEncodingParams : lhsEncodingParams.equals(rhsEncodingParams)))
                        {
                            negotiatedFormats.add(negotiatedFormat);
                            negotiatedRegistrations.add(registration);
                        }
                    }
                }
                // Returning here happens before any provider, codec or remote stream is created
                // for the link.
                if (ListHelper.size(negotiatedRegistrations) <= 0)
                {
                    LogDispatcher.warn("No matching audio registrations found for active audio stream.");
                    return;
                }
                // The first match alone sets the encoder and the clock rate and channels given to
                // both render providers. Every match still gets a decoder below.
                StreamFormat negotiatedFormat = ListHelper.asList(negotiatedFormats).get(0);
                fm.icelink.webrtc.AudioRegistration negotiatedRegistration = ListHelper.asList(negotiatedRegistrations).get(0);

                RemoteAudioRenderProvider remoteAudioRenderProvider = null;
                MediaStream remoteStream = LinkExtensions.getInsertRemoteStream(
                    args.getLink());
                // With no local audio track no encoder is created, and the capture provider is
                // given a null render provider.
                if (ArrayHelper.length(_localStream.getAudioTracks()) > 0)
                {
                    // Initialize local render provider and remote encoder.
                    remoteAudioRenderProvider = new RemoteAudioRenderProvider(
                        args.getConference(),
                        args.getLink(),
                        this,
                        negotiatedFormat,
                        negotiatedRegistration);
                    // Outgoing settings go to the encoder side and incoming ones to the capture
                    // provider below. Values are copied now, so later changes to this stream only
                    // reach links that come up afterwards.
                    remoteAudioRenderProvider.setDropPacketProbability(
                        getOutgoingDropPacketProbability());
                    remoteAudioRenderProvider.setDelayPacketProbability(
                        getOutgoingDelayPacketProbability());
                    remoteAudioRenderProvider.setDelayPacketMaximum(
                        getOutgoingDelayPacketMaximum());
                    remoteAudioRenderProvider.setBypassEncode(
                        getBypassEncode());
                    
                    // Stored on the link before initialization, so link down can still find and
                    // detach it even if initializeInternal throws.
                    LinkExtensions.setRemoteAudioRenderProvider(
                        args.getLink(),
                        remoteAudioRenderProvider,
                        args.getStreamIndex());

                    try
                    {
                        AudioRenderInitializeArgs initArgs = new AudioRenderInitializeArgs();
                        initArgs.setLocalStream(_localStream);
                        initArgs.setRemoteStream(remoteStream);
                        initArgs.setClockRate(negotiatedRegistration.getClockRate());
                        initArgs.setChannels(negotiatedRegistration.getChannels());
                        remoteAudioRenderProvider.initializeInternal(initArgs);
                    }
                    catch (Exception ex)
                    {
                        LogDispatcher.error("Could not initialize remote audio render provider.", ex);
                    }

                    // Attached to the first local audio track even when initialization above
                    // failed.
                    _localStream.getAudioTracks()[0].addAudioRender(
                        remoteAudioRenderProvider);
                }

                // Initialize remote decoders.
                java.util.ArrayList<AudioCodec> remoteCodecs = new java.util.ArrayList<AudioCodec>();
                for (int i = 0; i < ListHelper.size(negotiatedRegistrations); i++)
                {
                    LogDispatcher.debug("Creating audio decoder: {0}", 
                        ListHelper.asList(negotiatedRegistrations).get(i).getKey());
                    try
                    {
                        AudioCodec remoteCodec = ListHelper.asList(negotiatedRegistrations).get(i).createCodec(
                            CodecUsage.Decoder,
                            args.getConference(),
                            args.getLink(),
                            args.getLink().getPeerId(),
                            args.getLink().getPeerState());
                        // The payload type is set on each decoder before it is added. A decoder
                        // that fails to build is skipped, so remoteCodecs indexes stop lining up
                        // with the two lists, but each codec still carries its own payload type.
                        remoteCodec.setPayloadType(ListHelper.asList(negotiatedFormats).get(i).getPayloadType());
                        remoteCodecs.add(remoteCodec);
                    }
                    catch (Exception ex)
                    {
                        LogDispatcher.error(
                            Strings.format(
                                "Could not create audio decoder: {0}", 
                                ListHelper.asList(negotiatedRegistrations).get(i).getKey()),
                            ex);
                    }
                }

                // Initialize remote capture provider.
                final RemoteAudioCaptureProvider fRemoteAudioCaptureProvider = new RemoteAudioCaptureProvider(
                    args.getLink(), 
                    args.getNegotiatedStream(),
                    this, 
                    args.getStreamIndex(),
                    remoteCodecs.toArray(new AudioCodec[0]), 
                    remoteAudioRenderProvider,
                    getJitterBufferLength(),
                    getJitterBufferMaxLength());
                fRemoteAudioCaptureProvider.setDropPacketProbability(
                    getIncomingDropPacketProbability());
                fRemoteAudioCaptureProvider.setDelayPacketProbability(
                    getIncomingDelayPacketProbability());
                fRemoteAudioCaptureProvider.setDelayPacketMaximum(
                    getIncomingDelayPacketMaximum());
                fRemoteAudioCaptureProvider.setDisablePLC(
                    getDisablePLC());
                fRemoteAudioCaptureProvider.setBypassDecode(
                    getBypassDecode());
                
                try
                {
                    // A failed start is logged, and the track is still added to the remote stream
                    // below.
                    fRemoteAudioCaptureProvider.startInternal();
                }
                catch (Exception ex)
                {
                    LogDispatcher.error("Could not start remote audio capture provider.", ex);
                }

                // Initialize local render provider.
                AudioRenderProvider localRenderProvider = LinkExtensions.getLocalAudioRenderProvider(
                    args.getLink(),
                    args.getStreamIndex());
                // Null when onStreamLinkInit stored no provider; the remote track then gets no
                // render.
                if (localRenderProvider != null)
                {
                    try
                    {
                        AudioRenderInitializeArgs initArgs = new AudioRenderInitializeArgs();
                        initArgs.setLocalStream(_localStream);
                        initArgs.setRemoteStream(remoteStream);
                        initArgs.setClockRate(negotiatedRegistration.getClockRate());
                        initArgs.setChannels(negotiatedRegistration.getChannels());
                        localRenderProvider.initializeInternal(initArgs);
                    }
                    catch (Exception ex)
                    {
                        LogDispatcher.error("Could not initialize local audio render provider.", ex);
                    }
                }

                // Add the remote audio track to the remote stream.
                final MediaStreamTrack fRemoteAudioTrack = MediaStreamTrack.fromAudioCapture(
                    fRemoteAudioCaptureProvider, false);
                if (localRenderProvider != null)
                {
                    fRemoteAudioTrack.addAudioRender(localRenderProvider);
                }
                remoteStream.addAudioTrack(fRemoteAudioTrack);
            }
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not process audio stream link up event.", ex);
        }
    }
    
    ///
    /// <summary>
    /// Registers a new codec.
    /// </summary>
    ///
    /// <param name="encodingName">
    /// The name of the encoding.
    /// </param>
    /// <param name="clockRate">
    /// The clock rate, in Hz. (eg: 44100 for 44.1 kHz audio).
    /// </param>
    /// <param name="channels">
    /// The number of channels. (eg: 1 for mono audio)
    /// </param>
    ///
    /// <param name="createCodec">
    /// The codec creation callback.
    /// </param>
    ///
    public static void registerCodec(
        String encodingName,
        int clockRate,
        int channels,
        MulticastFunction<AudioCodec> createCodec) throws Exception
    {
        // Registers the codec as not preferred, with no static payload type.
        registerCodec(
            encodingName, 
            clockRate, 
            channels, 
            createCodec, 
            false);
    }

    ///
    /// <summary>
    /// Registers a new codec.
    /// </summary>
    ///
    /// <param name="encodingName">
    /// The name of the encoding.
    /// </param>
    /// <param name="clockRate">
    /// The clock rate, in Hz. (eg: 44100 for 44.1 kHz audio).
    /// </param>
    /// <param name="channels">
    /// The number of channels. (eg: 1 for mono audio)
    /// </param>
    ///
    /// <param name="createCodec">
    /// The codec creation callback.
    /// </param>
    ///
    /// <param name="preferred">
    /// Whether the codec is preferred over non-preferred codecs.
    /// </param>
    ///
    public static void registerCodec(
        String encodingName,
        int clockRate,
        int channels,
        MulticastFunction<AudioCodec> createCodec,
        boolean preferred) throws Exception
    {
        // A payload type of -1 marks that there is no static payload type.
        registerCodec(
            encodingName, 
            clockRate, 
            channels, 
            -1, 
            createCodec, 
            preferred);
    }

    ///
    /// <summary>
    /// Registers a new codec.
    /// </summary>
    ///
    /// <param name="encodingName">
    /// The name of the encoding.
    /// </param>
    /// <param name="clockRate">
    /// The clock rate, in Hz. (eg: 44100 for 44.1 kHz audio).
    /// </param>
    /// <param name="channels">
    /// The number of channels. (eg: 1 for mono audio)
    /// </param>
    /// <param name="staticPayloadType">
    /// The static payload type. If not defined, use -1.
    /// </param>
    ///
    /// <param name="createCodec">
    /// The codec creation callback.
    /// </param>
    ///
    public static void registerCodec(
        String encodingName,
        int clockRate,
        int channels,
        int staticPayloadType,
        MulticastFunction<AudioCodec> createCodec) throws Exception
    {
        registerCodec(
            encodingName, 
            clockRate, 
            channels, 
            staticPayloadType, 
            createCodec, 
            false);
    }

    ///
    /// <summary>
    /// Registers a new codec.
    /// </summary>
    ///
    /// <param name="encodingName">
    /// The name of the encoding.
    /// </param>
    /// <param name="clockRate">
    /// The clock rate, in Hz. (eg: 44100 for 44.1 kHz audio).
    /// </param>
    /// <param name="channels">
    /// The number of channels. (eg: 1 for mono audio)
    /// </param>
    /// <param name="staticPayloadType">
    /// The static payload type. If not defined, use -1.
    /// </param>
    ///
    /// <param name="createCodec">
    /// The codec creation callback.
    /// </param>
    ///
    /// <param name="preferred">
    /// Whether the codec is preferred over non-preferred codecs.
    /// </param>
    ///
    public static void registerCodec(
        String encodingName,
        int clockRate,
        int channels,
        int staticPayloadType,
        MulticastFunction<AudioCodec> createCodec,
        boolean preferred) throws Exception
    {
        // Validate encoding name.
        if (encodingName == null)
        {
            throw new Exception("Encoding name cannot be null.");
        }

        // Validate clock rate.
        if (clockRate < 0)
        {
            throw new Exception("Clock rate cannot be negative.");
        }

        // Validate payload type.
        if (staticPayloadType > 127)
        {
            // The RTP payload type field is 7 bits wide, so 127 is the largest value.
            throw new Exception("Static payload types cannot be greater than 127.");
        }
        // Validate that this payload type does not conflict with RTCP.
        if (staticPayloadType >= 72 && staticPayloadType <= 76)
        {
            throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
        }

        // Create registration.
        AudioRegistration registration = new AudioRegistration();
        // A registration that reaches here has a non-null name, a clock rate of zero or more, and
        // a static payload type of at most 127 outside 72 to 76.
        registration.setEncodingName(encodingName);
        registration.setClockRate(clockRate);
        registration.setChannels(channels);
        registration.setStaticPayloadType(staticPayloadType);
        registration.setCreateCodecCallback(createCodec);
        registration.setPreferred(preferred);

        // Add/override existing registration.
        synchronized (_registrationsLock)
        {
            AudioRegistration existingRegistration = null;
            Holder<AudioRegistration> existingRegistrationHolder = new Holder<AudioRegistration>(null);
            // A registration with the same key replaces the old one. The old entry is removed from
            // both lists because its preferred flag may differ. The new one goes to the end of its
            // list, so re-registering moves a codec behind the others in that list.
            if (HashMapUtil.getInto(_registrationsHash, registration.getKey(), existingRegistrationHolder))
            {
                existingRegistration = existingRegistrationHolder.getValue();
                LogDispatcher.info("Overwriting existing audio codec registration ({0}).", registration.getKey());
                _registrationsList.remove(existingRegistration);
                _preferredRegistrationsList.remove(existingRegistration);
            }
            HashMapUtil.asMap(_registrationsHash).put(registration.getKey(), registration);

            // Add/insert registration depending on whether or not it is preferred.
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

}
