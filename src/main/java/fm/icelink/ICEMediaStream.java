/*
 * Runs one ICE media stream. It can be built from an SDP media description or written back into
 * one, gathers host candidates on local UDP or virtual sockets, then asks STUN and TURN servers
 * for server-reflexive and relayed candidates, announcing each new local candidate through its
 * handlers. Before media flows, the initializeEncryption methods choose DTLS or an SDES key
 * exchange and install an Encryptor on every component. After that, sendRTP, sendRTCP and sendSCTP
 * push data through the first or second component. Incoming STUN, RTP, RTCP and SCTP traffic
 * arrives through callbacks that setComponentCallbacks installs; it updates receive statistics and
 * is passed on to the stream's own handlers. Most setters call updateComponentProps, so the
 * components mirror the stream's credentials, role, DTLS and SCTP settings.
 */
package fm.icelink;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.chat.BiConsumerDataSend;
import app.chat.BiCallback;
import app.chat.ArrayHelper;
import app.chat.BooleanHolder;
import app.chat.ByteArrays;
import app.chat.DataReceiveHandler;
import app.chat.DateUtils;
import app.chat.DeferredCall;
import app.chat.DynamicObject;
import app.chat.IntegerStrings;
import app.chat.Guid;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.MulticastAction;
import app.chat.LoopThread;
import app.chat.ConsumerChain;
import app.chat.RandomGenerator;
import app.chat.RtpPacketHandler;
import app.chat.Strings;
import app.chat.UdpSocket;

/**
 * Holds one or two ICEComponent instances: the RTP component and, when RTP and RTCP are not
 * multiplexed, a separate RTCP component. It also keeps the RTP send and receive counters used to
 * fill RTCP reports. Send counters are guarded by _sentCountsLock, receive statistics by
 * _receiveRTPLock and _receiveRTCPLock, and automatic report timing by _lastReportLock.
 */
class ICEMediaStream extends DynamicObject
{
    /**
     * Passed to every UdpSocket that createSocket builds; it stays -1 unless assigned elsewhere.
     * Virtual sockets ignore it.
     */
    int _maxQueuedPackets = -1;

    /**
     * Lower bound of the range gatherHostCandidates draws even ports from. It is halved with
     * integer division before the draw, so the default -1 becomes 0.
     */
    int _portMin = -1;

    /**
     * Upper bound of that range. gatherHostCandidates also halves it to work out how many distinct
     * even ports may fail before it gives up on an address.
     */
    int _portMax = -1;

    /**
     * Adds a media type format used by this stream.
     *
     * @param mediaFormat The media format to add to the stream. See {@link fm.icelink.ICEMediaFormat} for supported types.
     */
    public void addMediaFormat(ICEMediaFormat mediaFormat)
    {
        // Appends without a duplicate check. getMediaFormatFromPayloadType returns the first
        // format with a matching payload type, so an earlier entry with the same payload type
        // shadows a later one.
        __mediaFormats.add(mediaFormat);
    }

    /**
     * Spreads the ICE local preference of the host candidates over 0..65535 in proportion to
     * adapter speed, with the fastest adapter at the top, then moves duplicates until each value
     * is unique. Example: speeds 10, 20, 20 give min 10, max 20 and factor 65535 / 10 = 6553.5.
     * The first candidate gets 0, the second 65535, and the third collides at 65535 and moves down
     * to 65534.
     */
    private void assignLocalPreferencesToHostCandidates(ICEUdpHostCandidate[] hostCandidates)
    {
        // One slot per candidate. The min and max use -1 as "unset"; with an empty array they stay
        // -1, the difference is 0 and the later loop has nothing to do.
        long[] adapterSpeeds = new long[ArrayHelper.length(hostCandidates)];
        long minAdapterSpeed = -1;
        long maxAdapterSpeed = -1;

        for (int a = 0; a < ArrayHelper.length(hostCandidates); a++)
        {
            long adapterSpeed = hostCandidates[a].getAdapterSpeed();
            adapterSpeeds[a] = adapterSpeed;

            if (minAdapterSpeed == -1 || adapterSpeed < minAdapterSpeed)
            {
                minAdapterSpeed = adapterSpeed;
            }

            if (maxAdapterSpeed == -1 || adapterSpeed > maxAdapterSpeed)
            {
                maxAdapterSpeed = adapterSpeed;
            }
        }

        // A zero difference means a single candidate or equal speeds everywhere. factor then stays
        // 0, which the next loop reads as "give every candidate 65535" and lets the collision step
        // separate them.
        long diffAdapterSpeed = maxAdapterSpeed - minAdapterSpeed;
        double factor = 0;

        if (diffAdapterSpeed > 0)
        {
            int maxLocalPreference = 65535;
            factor = maxLocalPreference / ((double)diffAdapterSpeed);
        }

        // Keys are preference values rendered as strings, and the values are placeholders. The map
        // only serves as a set of preferences already handed out.
        HashMap preferenceKeys = new HashMap();

        for (ICEUdpHostCandidate hostCandidate : hostCandidates)
        {
            // Speed relative to the slowest adapter, so the slowest candidate maps to 0 and the
            // fastest to 65535 after scaling.
            long adapterSpeed = hostCandidate.getAdapterSpeed() - minAdapterSpeed;

            if (factor == 0)
            {
                hostCandidate.setLocalPreference(65535);
            }
            else
            {
                // The cast truncates. For example, a relative speed of 3 with factor 6553.5 gives
                // 19660.5, stored as 19660.
                int localPreference = (int)(adapterSpeed * factor);
                hostCandidate.setLocalPreference(localPreference);
            }

            // Collisions are resolved by counting down. A candidate that reaches 0 while still
            // colliding switches to counting up, so the value never goes below 0. With three
            // equal-speed adapters the results are 65535, 65534 and 65533.
            boolean deductualPreference = true;

            // Move the preference until it is unique among the candidates.
            while (preferenceKeys.containsKey(IntegerStrings.integerToString(hostCandidate.getLocalPreference())))
            {
                if (hostCandidate.getLocalPreference() == 0)
                {
                    deductualPreference = false;
                }

                int newPreference = hostCandidate.getLocalPreference();
                newPreference = deductualPreference ? newPreference - 1 : newPreference + 1;
                hostCandidate.setLocalPreference(newPreference);
            }

            // Records the final value so later candidates are pushed away from it rather than onto
            // it.
            HashMapUtil.asMap(preferenceKeys).put(IntegerStrings.integerToString(hostCandidate.getLocalPreference()), new Object());
        }
    }

    /**
     * Asynchronously closes the stream and all its components, transmitting a reason to the peer for the teardown, if applicable.
     */
    public void close(final String reason, final DeferredCall onComplete)
    {
        // RTP streams first send a last report and an RTCP BYE carrying the reason, while the
        // components are still open; SCTP streams skip this step. Then every component is asked to
        // close, and each completion decrements _closeRemaining through closeComplete.
        StreamProtocol protocol = getProtocol();
        if (protocol == null ? protocol == StreamProtocol.Rtp : protocol.equals(StreamProtocol.Rtp)) {
            sendBye(reason);
        }

        // The counter is set to the component count before any close starts, so a component that
        // completes at once cannot bring it to zero while others are still pending. With no
        // components, nothing is started and closeComplete is never reached.
        _closeRemaining = ArrayHelper.length(getComponents());

        {
            ICEComponent[] a = getComponents();
            int a_l = a.length;
            for (int a_i = 0; a_i < a_l; a_i++) {
                ICEComponent component = a[a_i];
                {
                    ICEMediaStream _this = this;
                    // Each component gets its own DeferredCall wrapping closeComplete together
                    // with onComplete. closeComplete treats the object it receives as a
                    // DeferredCall and runs it only on the last completion.
                    component.close(reason, new DeferredCall(new ConsumerChain<Object>() {
                        public void invoke(Object param0) {
                            try {
                                _this.closeComplete(param0);
                            }
                            catch (Exception e) {
                            }
                        }
                    }, onComplete));
                }
            }
        }
    }

    /**
     * Components still closing. It is decremented under _closeLock because component closes may
     * complete on different threads.
     */
    private int _closeRemaining = 0;
    private Object _closeLock = new Object();

    /**
     * Counts down one component completion under _closeLock. Only the call that brings the count
     * to zero or below sets signalled, and that call runs the tag after leaving the lock, so the
     * completion callback never runs while _closeLock is held.
     */
    private void closeComplete(Object tag)
    {
        boolean signalled = false;

        synchronized(_closeLock)
        {
            _closeRemaining--;

            if (_closeRemaining <= 0)
            {
                signalled = true;
            }
        }

        if (signalled)
        {
            // A null tag means there is nothing to run, but the count has already dropped.
            if (tag != null)
            {
                ((DeferredCall)tag).run();
            }
        }
    }

    /**
     * Creates and binds one socket for the given address and port, returning its results through
     * the holders: one of uSocket and vSocket is set to a socket and the other to null. portInUse
     * tells the caller whether to pick another port.
     */
    private void createSocket(boolean useIpv6, String ipAddress, int port, Holder<UdpSocket> uSocket, Holder<VirtualUdpSocket> vSocket, BooleanHolder portInUse) throws Exception
    {
        // When virtual adapters are configured, the socket must belong to the adapter whose IP
        // address equals ipAddress. A miss throws instead of falling back to a real socket, and
        // gatherHostCandidates lets that exception propagate to discoverCandidates, which logs it
        // and skips the address.
        if (getVirtualAdapters() != null)
        {
            uSocket.setValue(null);
            VirtualAdapter virtualAdapter = null;

            {
                VirtualAdapter[] a = getVirtualAdapters();
                int a_l = a.length;
                for (int a_i = 0; a_i < a_l; a_i++) {
                    VirtualAdapter va = a[a_i];
                    {
                        String ip = va.getIPAddress();
                        if (ip == null ? ip == ipAddress : ip.equals(ipAddress))
                        {
                            virtualAdapter = va;
                            break;
                        }
                    }
                }
            }

            if (virtualAdapter == null)
            {
                throw new Exception("Could not find matching virtual adapter.");
            }

            // The virtual path always reports the port as free; only the real UDP bind can report
            // a conflict.
            portInUse.setValue(false);
            vSocket.setValue(new VirtualUdpSocket(virtualAdapter));
            vSocket.getValue().bind(ipAddress, port);
        }
        else
        {
            vSocket.setValue(null);
            uSocket.setValue(new UdpSocket(useIpv6));
            // Applies the stream's queue limit (-1 unless assigned) to the new socket before it is
            // bound.
            uSocket.getValue().setMaxQueuedPackets(_maxQueuedPackets);
            // bind may report a conflict through portInUse. Any exception from bind is also read
            // as "port taken", and the unbound socket stays in uSocket so the caller can close it.
            try {
                uSocket.getValue().bind(ipAddress, port, portInUse);
            }
            catch (Exception e) {
                portInUse.setValue(true);
            }
        }
    }

    /**
     * Discovers candidates for this stream from the given local addresses, using the stream's server addresses.
     *
     * @param localAddresses The local addresses from which host candidates are gathered.
     * @param turnUsernames The username credentials to be used to create local candidates. The order in which these credentials are listed must match the order of the stream's STUN/TURN server addresses.
     * @param turnRealms The realm credentials to be used to create local candidates. The order in which these credentials are listed must match the order of the stream's STUN/TURN server addresses.
     * @param turnPasswords The password credentials to be used to create local candidates. The order in which these credentials are listed must match the order of the stream's STUN/TURN server addresses.
     */
    public void discoverCandidates(ICELocalAddress[] localAddresses, String[] turnUsernames, String[] turnRealms, String[] turnPasswords) throws Exception {
        // Stored in fields because startHostCandidates, which builds the TURN allocate arguments,
        // reads them later. That includes the host candidates regathered after an allocation
        // mismatch. Each array is indexed in step with the server address list.
        _turnUsernames = turnUsernames;
        _turnRealms = turnRealms;
        _turnPasswords = turnPasswords;

        List<ICEUdpHostCandidate> initialCandidates = new ArrayList<ICEUdpHostCandidate>();
        {
            ICELocalAddress[] a = localAddresses;
            int a_l = a.length;
            for (int a_i = 0; a_i < a_l; a_i++) {
                ICELocalAddress localAddress = a[a_i];
                // A failure on one address is logged and that address is skipped, so the other
                // addresses still contribute candidates. One of these failures is "All ports are
                // in use".
                try
                {
                    ListHelper.addAll(initialCandidates, gatherHostCandidates(localAddress));
                }
                catch (Exception ex)
                {
                    LogDispatcher.error(Strings.format("Could not gather host candidates from {0}.", localAddress.toString()), ex);
                    continue;
                }
            }
        }

        ICEUdpHostCandidate[] hostCandidates = (ICEUdpHostCandidate[])initialCandidates.toArray(new ICEUdpHostCandidate[0]);

        // Preferences are set before startHostCandidates hands the candidates to their components
        // and announces them, so every candidate already carries its final local preference when
        // it is published.
        assignLocalPreferencesToHostCandidates(hostCandidates);
        startHostCandidates(hostCandidates);
    }

    /**
     * Handles a successful TURN allocation. The server-reflexive and the relayed candidate are
     * each added to the component that owns the host candidate and then announced, unless a
     * candidate with the same redundancy key is already there. The STUN bind for the same host
     * candidate also yields a server-reflexive candidate, and the redundancy check keeps only
     * whichever arrives first.
     */
    private void discoverCandidatesServerAllocateSuccess(ICEServerAllocateSuccessArgs e)
    {
        ICEComponent component = fetchComponentById(e.getHostCandidate().getComponentId());

        if (!isRedundant(e.getServerReflexiveCandidate(), component))
        {
            component.addCandidate(e.getServerReflexiveCandidate(), getRole());
            raiseLocalCandidate(e.getServerReflexiveCandidate());
        }

        if (!isRedundant(e.getRelayedCandidate(), component))
        {
            component.addCandidate(e.getRelayedCandidate(), getRole());
            raiseLocalCandidate(e.getRelayedCandidate());
        }
    }

    /**
     * The STUN bind counterpart of the allocate handler: a bind yields only a server-reflexive
     * candidate, added and announced under the same redundancy rule.
     */
    private void discoverCandidatesServerBindSuccess(ICEServerBindSuccessArgs e)
    {
        ICEComponent component = fetchComponentById(e.getHostCandidate().getComponentId());

        if (!isRedundant(e.getServerReflexiveCandidate(), component))
        {
            component.addCandidate(e.getServerReflexiveCandidate(), getRole());
            raiseLocalCandidate(e.getServerReflexiveCandidate());
        }
    }

    /**
     * Component ids start at 1 while the array starts at 0. Id 1 is the RTP (or only) component
     * and id 2 the RTCP component; any other id throws ArrayIndexOutOfBoundsException.
     */
    ICEComponent fetchComponentById(int componentId)
    {
        return getComponents()[componentId - 1];
    }

    /**
     * Creates an instance of {@link fm.icelink.ICEMediaStream} out of an instance of {@link fm.icelink.SDPMediaDescription}.
     *
     * @param mediaDescription The media description to translate to a media stream.
     * @param message The message object containing the media description to be translated.
     * @param serverAddresses The server addresses to be used to discover local candidates with the Session Traversal Utilities for NAT (STUN) protocol or with the Traversal Using Relays around NAT (TURN). See {@link fm.icelink.TransportAddress} for details.
     * @param index The media stream's order in the overall description. (The index starts at 0.)
     * @return A new instance of {@link fm.icelink.ICEMediaStream}.
     */
    public static ICEMediaStream fromSDPMediaDescription(SDPMediaDescription mediaDescription, SDPMessage message, TransportAddress[] serverAddresses, int index)
    {
        // Attributes are collected in two passes, session level first and media level second. A
        // media-level ufrag, password, fingerprint, setup or direction therefore replaces the
        // session-level one. Crypto attributes from both levels accumulate in one list. rtpmap,
        // rtcp-mux, sctpmap, max-message-size and ssrc are read only at media level.
        List<SDPRtpMapAttribute> rtpAttributes = new ArrayList<SDPRtpMapAttribute>();
        ArrayList<SDPCryptoAttribute> cryptoAttributes = new ArrayList<SDPCryptoAttribute>();
        SDPFingerprintAttribute fingerprintAttribute = null;
        SDPIceUfragAttribute iceUfragAttribute = null;
        SDPIcePasswordAttribute icePasswordAttribute = null;
        SDPSetupAttribute setupAttribute = null;
        SDPRtcpMuxAttribute rtcpMuxAttribute = null;
        SDPSctpMapAttribute sctpMapAttribute = null;
        SDPSctpMaxMessageSizeAttribute sctpMaxMessageSizeAttribute = null;
        SDPSsrcAttribute ssrcCnameAttribute = null;
        // Direction stays SendReceive when neither level names one. Within one level, the last
        // direction attribute seen wins.
        Direction direction = Direction.SendReceive;

        {
            SDPAttribute[] a = message.getSessionAttributes();
            int a_l = a.length;
            for (int a_i = 0; a_i < a_l; a_i++) {
                SDPAttribute aBase = a[a_i];
                if (aBase instanceof SDPCryptoAttribute)
                {
                    SDPCryptoAttribute attr = (SDPCryptoAttribute)aBase;
                    cryptoAttributes.add(attr);
                }
                else if (aBase instanceof SDPFingerprintAttribute)
                {
                    SDPFingerprintAttribute attr = (SDPFingerprintAttribute)aBase;
                    fingerprintAttribute = attr;
                }
                else if (aBase instanceof SDPIceUfragAttribute)
                {
                    SDPIceUfragAttribute attr = (SDPIceUfragAttribute)aBase;
                    iceUfragAttribute = attr;
                }
                else if (aBase instanceof SDPIcePasswordAttribute)
                {
                    SDPIcePasswordAttribute attr = (SDPIcePasswordAttribute)aBase;
                    icePasswordAttribute = attr;
                }
                else if (aBase instanceof SDPSetupAttribute)
                {
                    SDPSetupAttribute attr = (SDPSetupAttribute)aBase;
                    setupAttribute = attr;
                }
                else if (aBase instanceof SDPSendReceiveAttribute)
                {
                    direction = Direction.SendReceive;
                }
                else if (aBase instanceof SDPSendOnlyAttribute)
                {
                    direction = Direction.SendOnly;
                }
                else if (aBase instanceof SDPReceiveOnlyAttribute)
                {
                    direction = Direction.ReceiveOnly;
                }
                else if (aBase instanceof SDPInactiveAttribute)
                {
                    direction = Direction.Inactive;
                }
            }
        }

        {
            SDPAttribute[] a = mediaDescription.getMediaAttributes();
            int a_l = a.length;
            for (int a_i = 0; a_i < a_l; a_i++) {
                SDPAttribute aBase = a[a_i];
                if (aBase instanceof SDPRtpMapAttribute)
                {
                    SDPRtpMapAttribute attr = (SDPRtpMapAttribute)aBase;
                    rtpAttributes.add(attr);
                }
                else if (aBase instanceof SDPCryptoAttribute)
                {
                    SDPCryptoAttribute attr = (SDPCryptoAttribute)aBase;
                    cryptoAttributes.add(attr);
                }
                else if (aBase instanceof SDPFingerprintAttribute)
                {
                    SDPFingerprintAttribute attr = (SDPFingerprintAttribute)aBase;
                    fingerprintAttribute = attr;
                }
                else if (aBase instanceof SDPIceUfragAttribute)
                {
                    SDPIceUfragAttribute attr = (SDPIceUfragAttribute)aBase;
                    iceUfragAttribute = attr;
                }
                else if (aBase instanceof SDPIcePasswordAttribute)
                {
                    SDPIcePasswordAttribute attr = (SDPIcePasswordAttribute)aBase;
                    icePasswordAttribute = attr;
                }
                else if (aBase instanceof SDPSetupAttribute)
                {
                    SDPSetupAttribute attr = (SDPSetupAttribute)aBase;
                    setupAttribute = attr;
                }
                else if (aBase instanceof SDPRtcpMuxAttribute)
                {
                    SDPRtcpMuxAttribute attr = (SDPRtcpMuxAttribute)aBase;
                    rtcpMuxAttribute = attr;
                }
                else if (aBase instanceof SDPSendReceiveAttribute)
                {
                    direction = Direction.SendReceive;
                }
                else if (aBase instanceof SDPSendOnlyAttribute)
                {
                    direction = Direction.SendOnly;
                }
                else if (aBase instanceof SDPReceiveOnlyAttribute)
                {
                    direction = Direction.ReceiveOnly;
                }
                else if (aBase instanceof SDPInactiveAttribute)
                {
                    direction = Direction.Inactive;
                }
                else if (aBase instanceof SDPSctpPortAttribute)
                {
                    // SCTP port attributes are not used.
                }
                else if (aBase instanceof SDPSctpMaxMessageSizeAttribute)
                {
                    SDPSctpMaxMessageSizeAttribute attr = (SDPSctpMaxMessageSizeAttribute)aBase;
                    sctpMaxMessageSizeAttribute = attr;
                }
                else if (aBase instanceof SDPSctpMapAttribute)
                {
                    SDPSctpMapAttribute attr = (SDPSctpMapAttribute)aBase;
                    sctpMapAttribute = attr;
                }
                else if (aBase instanceof SDPSsrcAttribute)
                {
                    SDPSsrcAttribute attr = (SDPSsrcAttribute)aBase;
                    // Only an ssrc line whose attribute name is cname is kept, and the last such
                    // line wins; its value becomes the stream's cname.
                    if (attr.getAttributeName() == null ? attr.getAttributeName() == "cname" : attr.getAttributeName().equals("cname"))
                    {
                        ssrcCnameAttribute = attr;
                    }
                }
            }
        }

        // Used only for an SCTP description without an sctpmap attribute.
        String sctpProtocol = "icelink";
        StreamProtocol protocol;

        // Any transport protocol string containing SCTP selects SCTP. Everything else is treated
        // as RTP, whose exact profile toRtpMode reads further down.
        if (Strings.indexOf(mediaDescription.getMedia().getTransportProtocol(), "SCTP") >= 0)
        {
            protocol = StreamProtocol.Sctp;
        }
        else
        {
            protocol = StreamProtocol.Rtp;
        }

        ICEMediaFormat[] mediaFormats;

        if (protocol == null ? protocol == StreamProtocol.Sctp : protocol.equals(StreamProtocol.Sctp))
        {
            if (sctpMapAttribute != null)
            {
                sctpProtocol = sctpMapAttribute.getSctpProtocol();
            }

            // SCTP streams carry no RTP payload formats, so the format list is empty rather than
            // null; the constructor rejects null.
            mediaFormats = new ICEMediaFormat[0];
        }
        else
        {
            // One format per rtpmap line, in the order the lines appeared, so payload type lookups
            // later prefer the earliest line.
            mediaFormats = new ICEMediaFormat[ListHelper.size(rtpAttributes)];

            for (int a = 0; a < ListHelper.size(rtpAttributes); a++)
            {
                SDPRtpMapAttribute att = ListHelper.asList(rtpAttributes).get(a);
                mediaFormats[a] = new ICEMediaFormat(att.getPayloadType(), att.getEncodingName(), att.getClockRate(), att.getEncodingParameters());
            }
        }

        List<EncryptionMode> encryptionModes = new ArrayList<EncryptionMode>();
        // A fingerprint line on its own is enough to request DTLS, even when no crypto line is
        // present.
        boolean dtlsRequested = fingerprintAttribute != null;

        // Each SDES crypto suite is mapped to an encryption mode, in the order the crypto
        // attributes were collected. Suites outside the four recognised ones add no mode.
        for (SDPCryptoAttribute attr : cryptoAttributes)
        {
            if ((attr.getCryptoSuite() == null ? attr.getCryptoSuite() == SDPCryptoSuite.getAESCM128HMACSHA180() : attr.getCryptoSuite().equals(SDPCryptoSuite.getAESCM128HMACSHA180())))
            {
                encryptionModes.add(EncryptionMode.Default);
            }
            else if ((attr.getCryptoSuite() == null ? attr.getCryptoSuite() == SDPCryptoSuite.getAESCM128HMACSHA132() : attr.getCryptoSuite().equals(SDPCryptoSuite.getAESCM128HMACSHA132())))
            {
                encryptionModes.add(EncryptionMode.Aes128Weak);
            }
            else if ((attr.getCryptoSuite() == null ? attr.getCryptoSuite() == SDPCryptoSuite.getNULLHMACSHA180() : attr.getCryptoSuite().equals(SDPCryptoSuite.getNULLHMACSHA180())))
            {
                encryptionModes.add(EncryptionMode.NullStrong);
            }
            else if ((attr.getCryptoSuite() == null ? attr.getCryptoSuite() == SDPCryptoSuite.getNULLHMACSHA132() : attr.getCryptoSuite().equals(SDPCryptoSuite.getNULLHMACSHA132())))
            {
                encryptionModes.add(EncryptionMode.NullWeak);
            }
        }

        // Null encryption is assumed only when the description has neither a recognised crypto
        // suite nor a fingerprint. An unrecognised suite without a fingerprint still ends up with
        // Null here.
        if (ListHelper.size(encryptionModes) == 0 && !dtlsRequested)
        {
            encryptionModes.add(EncryptionMode.Null);
        }

        // A setup value other than active or passive, such as actpass, or no setup attribute at
        // all, leaves the role at Default.
        EncryptionRole encryptionRole = EncryptionRole.Default;

        if (setupAttribute != null)
        {
            if ((setupAttribute.getSetup() == null ? setupAttribute.getSetup() == SDPSetup.getActive() : setupAttribute.getSetup().equals(SDPSetup.getActive())))
            {
                encryptionRole = EncryptionRole.Active;
            }
            else if ((setupAttribute.getSetup() == null ? setupAttribute.getSetup() == SDPSetup.getPassive() : setupAttribute.getSetup().equals(SDPSetup.getPassive())))
            {
                encryptionRole = EncryptionRole.Passive;
            }
        }

        // Defaults for RTP
        RtpMode rtpMode = RtpMode.Extended;
        boolean multiplexRtpRtcp = false;

        // Defaults for SCTP
        int sctpPort = 5000;
        // Default SCTP values are port 5000, a 64 × 1024 = 65536 byte maximum message and (1 <<
        // 16) - 1 = 65535 channels. The port and message size are replaced when the description
        // supplies them.
        long sctpMaxMessageSize = 64 * 1024;
        int sctpChannelCount = (1 << 16) - 1;

        if (protocol == null ? protocol == StreamProtocol.Sctp : protocol.equals(StreamProtocol.Sctp))
        {
            if (sctpMapAttribute != null)
            {
                sctpPort = sctpMapAttribute.getPort();

                // The local channel count is never raised to match the remote request; a larger
                // request is only logged as a warning.
                if (sctpChannelCount < sctpMapAttribute.getStreams())
                {
                    LogDispatcher.warn(Strings.format("Remote client requests {0} inbound streams, while this client is setup to accept {1} streams.", sctpMapAttribute.getStreams(), sctpChannelCount));
                }
            }

            if (sctpMaxMessageSizeAttribute != null)
            {
                sctpMaxMessageSize = sctpMaxMessageSizeAttribute.getMaxMessageSize();
            }
        }
        else
        {
            // rtcp-mux present means the constructor creates a single component, so RTP and RTCP
            // share one socket.
            multiplexRtpRtcp = rtcpMuxAttribute != null;
            rtpMode = SDPRtpAvpMedia.toRtpMode(mediaDescription.getMedia().getTransportProtocol());
        }

        // Construction can throw here. For SCTP, a missing fingerprint makes dtlsRequested false
        // and the constructor raises "SCTP streams require DTLS".
        ICEMediaStream mediaStream = new ICEMediaStream(serverAddresses, mediaFormats, mediaDescription.getMedia().getMediaType(), protocol, rtpMode, direction, encryptionModes.toArray(new EncryptionMode[0]), encryptionRole, dtlsRequested, multiplexRtpRtcp, sctpProtocol, sctpChannelCount, sctpPort, sctpMaxMessageSize, index);

        // Replaces the stream's crypto list with the attributes read from the description, keys
        // included. initializeEncryption later compares this list against the local stream's.
        mediaStream.setCryptoAttributes(cryptoAttributes);

        if (fingerprintAttribute != null)
        {
            // The received fingerprint goes into the fingerprint fields that
            // getFingerprintAttribute reads. With no fingerprint, those fields stay null and
            // getFingerprintAttribute returns null.
            mediaStream.setFingerprintAttribute(fingerprintAttribute);
        }

        // Transport port 0 in the m-line marks the stream as disabled, which toSDPMediaDescription
        // echoes back as port 0.
        if (mediaDescription.getMedia().getTransportPort() == 0)
        {
            mediaStream.setDisabled(true);
        }

        if (ssrcCnameAttribute != null)
        {
            mediaStream.setCname(ssrcCnameAttribute.getAttributeValue());
        }

        if (iceUfragAttribute != null)
        {
            mediaStream.setUsername(iceUfragAttribute.getUfrag());
        }

        if (icePasswordAttribute != null)
        {
            mediaStream.setPassword(icePasswordAttribute.getPassword());
        }

        return mediaStream;
    }

    /**
     * Creates instances of {@link fm.icelink.ICEMediaStream} out of instances of {@link fm.icelink.SDPMediaDescription}.
     *
     * @param mediaDescriptions The media descriptions to translate to media streams.
     * @param message The message object containing the media descriptions to be translated.
     * @param serverAddresses The server addresses to be used to discover local candidates with the Session Traversal Utilities for NAT (STUN) protocol or with the Traversal Using Relays around NAT (TURN). See {@link fm.icelink.TransportAddress} for details.
     * @return An array of instances of {@link fm.icelink.ICEMediaStream}.
     */
    public static ICEMediaStream[] fromSDPMediaDescriptions(SDPMediaDescription[] mediaDescriptions, SDPMessage message, TransportAddress[] serverAddresses)
    {
        // Indexes follow the order of the descriptions, starting at 0, and become each stream's
        // getIndex.
        int index = 0;
        List<ICEMediaStream> mediaStreams = new ArrayList<ICEMediaStream>();

        {
            SDPMediaDescription[] a = mediaDescriptions;
            int a_l = a.length;
            for (int a_i = 0; a_i < a_l; a_i++) {
                SDPMediaDescription mediaDescription = a[a_i];
                mediaStreams.add(ICEMediaStream.fromSDPMediaDescription(mediaDescription, message, serverAddresses, index++));
            }
        }

        return (ICEMediaStream[])mediaStreams.toArray(new ICEMediaStream[0]);
    }

    /**
     * Draws random even ports from the configured range until one binds, and for a two-component
     * RTP stream its odd neighbour as well. Each even port that fails is remembered so it is not
     * tried again. It returns two candidates (the even port for component 1, port + 1 for
     * component 2), or one candidate on the even port for multiplexed RTP and for SCTP. Example:
     * even port 10002 gives RTP on 10002 and RTCP on 10003.
     */
    private ICEUdpHostCandidate[] gatherHostCandidates(ICELocalAddress localAddress) throws Exception {
        List<ICEUdpHostCandidate> hostCandidates = new ArrayList<ICEUdpHostCandidate>();

        // Starts true so the loop runs at least once; after each bind attempt it holds that
        // attempt's portInUse result.
        boolean tryAgain = true;

        // Even ports that failed, stored as strings. Its size is compared against the number of
        // even ports in the range to decide when to give up.
        List<String> portsUsed = new ArrayList<String>();

        AddressType addressType = LocalNetwork.getAddressType(localAddress.getIPAddress());
        // The socket family follows the local address, so an IPv6 address gets an IPv6 socket. An
        // unrecognised address type falls back to IPv4.
        boolean useIpv6 = addressType == null ? false : addressType.equals(AddressType.IPv6);

        while (tryAgain)
        {
            // Bind an even port.
            int port = RandomGenerator.nextInt(_portMin / 2, (_portMax / 2) + 1) * 2;
            // A port that already failed is skipped without a bind attempt, and the loop draws
            // again. Drawing between the halved bounds and doubling keeps the port even; for
            // example, a draw of 5001 gives 10002.
            if (!portsUsed.contains(IntegerStrings.integerToString(port)))
            {
                Holder<UdpSocket> udpSocket = new Holder<UdpSocket>(null);
                Holder<VirtualUdpSocket> virtualUdpSocket = new Holder<VirtualUdpSocket>(null);
                // Starts at the loop flag, which is true here. createSocket sets it to false on
                // the virtual path and to true when bind throws.
                BooleanHolder portInUse = new BooleanHolder(tryAgain);

                createSocket(useIpv6, localAddress.getIPAddress(), port, udpSocket, virtualUdpSocket, portInUse);

                UdpSocket evenUdpSocket = udpSocket.getValue();
                VirtualUdpSocket evenVirtualUdpSocket = virtualUdpSocket.getValue();
                tryAgain = portInUse.getValue();

                // Even port unusable: the real socket, if any, is closed and the port recorded as
                // failed.
                if (tryAgain)
                {
                    if (evenUdpSocket != null)
                    {
                        evenUdpSocket.close();
                    }

                    portsUsed.add(IntegerStrings.integerToString(Integer.valueOf(port)));
                }
                else
                {
                    StreamProtocol protocol = getProtocol();
                    // Only two-component RTP needs the odd port as well. Multiplexed RTP and SCTP
                    // use the even socket alone.
                    if (!getMultiplexRtpRtcp() && (protocol == null ? protocol != StreamProtocol.Sctp : !protocol.equals(StreamProtocol.Sctp)))
                    {
                        // Bind the next port.
                        udpSocket = new Holder<UdpSocket>(null);
                        virtualUdpSocket = new Holder<VirtualUdpSocket>(null);
                        portInUse = new BooleanHolder(tryAgain);

                        createSocket(useIpv6, localAddress.getIPAddress(), port + 1, udpSocket, virtualUdpSocket, portInUse);

                        UdpSocket oddUdpSocket = udpSocket.getValue();
                        VirtualUdpSocket oddVirtualUdpSocket = virtualUdpSocket.getValue();
                        tryAgain = portInUse.getValue();

                        // If the odd port fails, both sockets of the pair are released and the
                        // even port is marked as failed, so the next iteration looks for a whole
                        // new pair.
                        if (tryAgain)
                        {
                            if (oddUdpSocket != null)
                            {
                                oddUdpSocket.close();
                            }

                            if (evenUdpSocket != null)
                            {
                                evenUdpSocket.close();
                            }

                            if (evenVirtualUdpSocket != null)
                            {
                                evenVirtualUdpSocket.close();
                            }

                            portsUsed.add(IntegerStrings.integerToString(Integer.valueOf(port)));
                        }
                        else
                        {
                            // Component id, media type and stream index come from the component
                            // itself, which ties each socket to exactly one component: the even
                            // port to component 1 and the odd port to component 2.
                            hostCandidates.add(new ICEUdpHostCandidate(evenUdpSocket, evenVirtualUdpSocket, getComponents()[0].getId(), getComponents()[0].getSdpMediaType(), getComponents()[0].getMediaStreamIndex(), localAddress.getAdapterSpeed(), localAddress.getMask(), getProtocol()));
                            hostCandidates.add(new ICEUdpHostCandidate(oddUdpSocket, oddVirtualUdpSocket, getComponents()[1].getId(), getComponents()[1].getSdpMediaType(), getComponents()[1].getMediaStreamIndex(), localAddress.getAdapterSpeed(), localAddress.getMask(), getProtocol()));
                        }
                    }
                    else
                    {
                        hostCandidates.add(new ICEUdpHostCandidate(evenUdpSocket, evenVirtualUdpSocket, getComponents()[0].getId(), getComponents()[0].getSdpMediaType(), getComponents()[0].getMediaStreamIndex(), localAddress.getAdapterSpeed(), localAddress.getMask(), getProtocol()));
                    }
                }
            }

            // The loop gives up once every even port that can be drawn from the configured range
            // has failed to bind.
            if (ListHelper.size(portsUsed) >= (_portMax / 2) - (_portMin / 2) + 1)
            {
                // Example: a range of 10000..10009 gives 5004 - 5000 + 1 = 5, so the fifth
                // distinct failed even port ends gathering on this address with this exception.
                throw new Exception("All ports are in use.");
            }
        }

        return (ICEUdpHostCandidate[])hostCandidates.toArray(new ICEUdpHostCandidate[0]);
    }

    /**
     * Returns all of the cryptographic attributes for the stream as an array.
     *
     * @return An array of cryptographic attributes.
     */
    public SDPCryptoAttribute[] getCryptoAttributes()
    {
        // Returns a fresh array. Later additions to or removals from the stream's list do not show
        // up in it, though the attribute objects themselves are shared.
        return __cryptoAttributes.toArray(new SDPCryptoAttribute[0]);
    }

    /**
     * Next outgoing RTP sequence number, started at a random value offset by 512. sendRTP assigns
     * it and wraps it from 65535 back to 0.
     */
    private int _sendSequenceNumber = RandomGenerator.nextInt(64512) + 512;
    /**
     * RTP packets sent and payload octets sent. Both are kept below 2^32 by sendRTP and read
     * together under _sentCountsLock by validateSrPacket.
     */
    private long _sentPacketCount = 0L;
    private long _sentOctetCount = 0L;
    private Object _sentCountsLock = new Object();
    /**
     * RTP timestamp and tick time of the first packet sent, plus the media clock in RTP units per
     * tick. validateSrPacket extrapolates the current RTP timestamp from them; -1 means nothing
     * has been sent yet.
     */
    private long _firstSendRTPTimestamp = -1;
    private long _firstSendTicks = -1;
    private double _sendRTPCyclesPerTick = -1;

    /**
     * Lowest and highest extended sequence numbers received. Their difference plus one is the
     * expected packet count in report blocks; -1 until the first packet with a known payload type.
     */
    private long _minReceivedPacketIndex = -1;
    private long _maxReceivedPacketIndex = -1;
    private long _receivedPacketCount = 0;
    /**
     * Received and expected counts as of the previous report, so each report can work out the loss
     * over the interval since then.
     */
    private long _lastReceivedPacketCount = 0;
    private long _lastExpectedPacketCount = 0;
    /**
     * Previous transit time and the running interarrival jitter estimate, both in RTP timestamp
     * units, updated by processRTPPacket.
     */
    private long _lastReceiveTransit = 0;
    private double _receiveJitter = 0;
    /**
     * NTP timestamp of the last sender report received and the local tick time it arrived at.
     * validateReportPacket turns them into the LSR and DLSR fields of outgoing report blocks.
     */
    private long _lastSenderReportNTPTimestamp = 0;
    private long _lastSenderReportTicks = 0;
    private long _minReceivedRTPTimestamp = -1;
    private long _minReceivedTicks = -1;
    private double _receiveRTPCyclesPerTick = -1;
    private Object _receiveRTPLock = new Object();
    private Object _receiveRTCPLock = new Object();
    /**
     * Highest 16-bit sequence number seen and the rollover count used to extend it into a packet
     * index; -1 until the first packet.
     */
    private long _receivedHighestSequenceNumber = -1;
    private long _receivedROC = 0;

    /**
     * Extends a 16-bit RTP sequence number to a packet index by counting how often the sequence
     * has wrapped (ROC), using 32768 as the midpoint to tell a wrap from a late packet. Example:
     * with highest 65530 and ROC 0, sequence 5 counts as a wrap, ROC becomes 1 and the index is
     * 65536 + 5 = 65541. A late 65533 arriving next (highest now 5) gets ROC 0 and index 65533,
     * and the stored state is left as it was.
     */
    private long getReceivedPacketIndex(int sequenceNumber)
    {
        long ROC = 0;

        // The first packet sets the starting point, with ROC 0 and its own sequence number as the
        // index.
        if (_receivedHighestSequenceNumber == -1)
        {
            _receivedHighestSequenceNumber = sequenceNumber;
            return sequenceNumber;
        }
        else
        {
            if (_receivedHighestSequenceNumber < 32768)
            {
                // The stored highest is in the lower half and the incoming number is more than
                // 32768 above it, so the packet belongs to the previous cycle. It gets ROC - 1,
                // and the highest value is not moved.
                if (sequenceNumber - _receivedHighestSequenceNumber > 32768)
                {
                    ROC = (_receivedROC - 1) % 4294967296L;
                }
                else
                {
                    ROC = _receivedROC;
                    _receivedHighestSequenceNumber = MathUtil.max(_receivedHighestSequenceNumber, sequenceNumber);
                }
            }
            else
            {
                // The stored highest is in the upper half and the incoming number is more than
                // 32768 below it, so the sequence wrapped. The small new number becomes the
                // highest, and the advanced ROC is stored.
                if (_receivedHighestSequenceNumber - 32768 > sequenceNumber)
                {
                    ROC = (_receivedROC + 1) % 4294967296L;
                    _receivedHighestSequenceNumber = sequenceNumber;
                    _receivedROC = ROC;
                }
                else
                {
                    ROC = _receivedROC;
                    _receivedHighestSequenceNumber = MathUtil.max(_receivedHighestSequenceNumber, sequenceNumber);
                }
            }
        }

        long ROC48 = ROC % 4294967296L;
        // The index puts ROC above bit 16 and the 16-bit sequence number in the low 16 bits.
        return (ROC48 << 16) + sequenceNumber;
    }

    /**
     * Receive-only streams report with a receiver report and all others with a sender report. One
     * report block is attached once any RTP has been received; validateReportPacket fills any of
     * its fields still at -1 when sendRTCP validates the packet.
     */
    private RTCPReportPacket getReport()
    {
        RTCPReportPacket report = null;

        if ((getDirection() == null ? getDirection() == Direction.ReceiveOnly : getDirection().equals(Direction.ReceiveOnly)))
        {
            LogDispatcher.info("Generating RTCP receiver report.");
            report = new RTCPRrPacket();
        }
        else
        {
            LogDispatcher.info("Generating RTCP sender report.");
            report = new RTCPSrPacket();
        }

        if (_maxReceivedPacketIndex > -1)
        {
            report.setReportBlocks(new RTCPReportBlock[] { new RTCPReportBlock() });
        }

        return report;
    }

    /**
     * With one component (RTCP multiplexed, or SCTP), RTCP shares it; otherwise RTCP goes through
     * the second component, id 2.
     */
    private ICEComponent getRtcpComponent()
    {
        return ArrayHelper.length(getComponents()) == 1 ? getComponents()[0] : getComponents()[1];
    }

    private ICEComponent getRtpComponent()
    {
        return getComponents()[0];
    }

    /**
     * Guards the check-and-set of _lastReportSent so that concurrent senders and receivers trigger
     * a single report per interval.
     */
    private Object _lastReportLock = new Object();
    /**
     * Tick time of the last automatic report. It stays -1 until the first RTP send or receive
     * starts the clock.
     */
    private long _lastReportSent = -1;
    /**
     * At 10,000,000 ticks per second one tick is 100 ns. The same scale is behind the division by
     * 1E07 that turns a clock rate into RTP units per tick.
     */
    private int _reportIntervalInTicks = 100 * 100 * 1000; // 1 second.
    /**
     * SDES item type for CNAME, written by getSdes.
     */
    private byte _sdesCnameType = 0x01;
    /**
     * SSRC of the first remote packet with a known payload type; -1 until then. It fills zero
     * SSRCs in report blocks and the media-source field of PLI packets.
     */
    private long _remoteSynchronizationSource = -1;

    private ICEComponent getSctpComponent()
    {
        return getComponents()[0];
    }

    /**
     * Builds an SDES packet with one chunk for our SSRC holding one CNAME item. sendRTCP inserts
     * it at position 1 of every compound packet that lacks one.
     */
    private RTCPSdesPacket getSdes()
    {
        RTCPSdesPacket sdes = new RTCPSdesPacket();
        RTCPSourceDescriptionChunk[] chunks = new RTCPSourceDescriptionChunk[1];
        RTCPSourceDescriptionChunk chunk = new RTCPSourceDescriptionChunk();
        chunk.setSynchronizationSource(getSynchronizationSource());
        RTCPSourceDescriptionItem[] items = new RTCPSourceDescriptionItem[1];
        RTCPSourceDescriptionItem item = new RTCPSourceDescriptionItem();
        item.setType(_sdesCnameType);
        item.setText(getCname());
        items[0] = item;
        chunk.setSourceDescriptionItems(items);
        chunks[0] = chunk;
        sdes.setSourceDescriptionChunks(chunks);
        return sdes;
    }

    /**
     * Keys under which the allocate and bind argument objects are attached to each outgoing
     * request, so the success and failure handlers can get back the args for that request.
     */
    private String _serverAllocateArgsKey = "fm.icelink.icemediastream.serverallocateargs";
    private String _serverBindArgsKey = "fm.icelink.icemediastream.serverbindArgs";
    /**
     * TURN credentials from discoverCandidates, indexed like the server addresses and handed to
     * each ICEServerAllocateArgs.
     */
    private String[] _turnUsernames;
    private String[] _turnRealms;
    private String[] _turnPasswords;

    /**
     * Modes offered or accepted. The constructor ensures the list holds at least Default, and
     * processDTLSEncryptionMode appends modes that components report.
     */
    private ArrayList<EncryptionMode> __encryptionModes = new ArrayList<EncryptionMode>();

    String getCname()
    {
        return __cname;
    }

    public boolean getCompleted()
    {
        return _completed;
    }

    /**
     * Set by setCompleted. Once true, serverBind and serverAllocate send nothing new, and the bind
     * and allocate failure handlers ignore late failures.
     */
    private boolean _completed;

    ICEComponent[] getComponents()
    {
        return _components;
    }

    /**
     * One or two components, created once by the constructor. Every getComponents caller indexes
     * into this array directly.
     */
    private ICEComponent[] _components;

    Direction getDirection()
    {
        return _direction;
    }

    private Direction _direction;

    boolean getDisableAutomaticReports()
    {
        return _disableAutomaticReports;
    }

    /**
     * When true, sendReport sends nothing, so the automatic timer no longer produces reports.
     * sendRTCP and sendBye still send.
     */
    private boolean _disableAutomaticReports;

    /**
     * Gets a value indicating whether the stream is disabled. This is used to discover streams in incoming offers that the user's application is unwilling to accept or incapable of accepting.
     *
     * @return {@code true} if the stream is disabled; otherwise, {@code false}.
     */
    public boolean getDisabled()
    {
        return _disabled;
    }

    /**
     * Turns into port 0 in toSDPMediaDescription. fromSDPMediaDescription sets it when the
     * received m-line port is 0.
     */
    private boolean _disabled;

    boolean getDisableKeepAliveThread()
    {
        return __disableKeepAliveThread;
    }

    private boolean __disableKeepAliveThread;

    Certificate getDtlsCertificate()
    {
        return _dtlsCertificate;
    }

    private Certificate _dtlsCertificate;

    String getDtlsLocalFingerprint()
    {
        return __dtlsLocalFingerprint;
    }

    private String __dtlsLocalFingerprint;

    String getDtlsLocalFingerprintAlgorithm()
    {
        return __dtlsLocalFingerprintAlgorithm;
    }

    private String __dtlsLocalFingerprintAlgorithm;

    String getDtlsRemoteFingerprint()
    {
        return __dtlsRemoteFingerprint;
    }

    private String __dtlsRemoteFingerprint;

    String getDtlsRemoteFingerprintAlgorithm()
    {
        return __dtlsRemoteFingerprintAlgorithm;
    }

    private String __dtlsRemoteFingerprintAlgorithm;

    /**
     * Local SDES keys appended by initializeEncryption(boolean), or the remote description's list
     * when the stream was built by fromSDPMediaDescription, which replaces this list object
     * outright.
     */
    private ArrayList<SDPCryptoAttribute> __cryptoAttributes = new ArrayList<SDPCryptoAttribute>();

    /**
     * Returns all of the encryption modes supported by the stream as an array.
     *
     * @return An array of encryption modes.
     */
    public EncryptionMode[] getEncryptionModes()
    {
        return __encryptionModes.toArray(new EncryptionMode[0]);
    }

    /**
     * Gets the role to be played by this client in the creation of an encrypted connection.
     *
     * @return The role to be played by this client in the creation of an encrypted connection. See {@link fm.icelink.EncryptionRole} for supported types.
     */
    public EncryptionRole getEncryptionRole()
    {
        return _encryptionRole;
    }

    private EncryptionRole _encryptionRole;

    /**
     * Gets the fingerprint attribute associated with the encryption parameters for the stream.
     *
     * @return The fingerprint attribute associated with the encryption parameters for the stream.
     */
    public SDPFingerprintAttribute getFingerprintAttribute()
    {
        // Both the hash name and the fingerprint must be set; if either is missing the result is
        // null, which toSDPMediaDescription reads as "no DTLS".
        if (getDtlsLocalFingerprintAlgorithm() == null || getDtlsLocalFingerprint() == null)
        {
            return null;
        }

        return new SDPFingerprintAttribute(getDtlsLocalFingerprintAlgorithm(), getDtlsLocalFingerprint());
    }

    /**
     * Gets the media stream's order in the overall description. (The index starts at 0.)
     *
     * @return The media stream's order in the overall description. (The index starts at 0.)
     */
    int getIndex()
    {
        return __index;
    }

    private int __index;

    /**
     * Returns the first format whose payload type matches, or null when the payload type is not
     * negotiated. processRTPPacket drops such packets.
     */
    private ICEMediaFormat getMediaFormatFromPayloadType(byte payloadType)
    {
        for (ICEMediaFormat mediaFormat : getMediaFormats())
        {
            if (mediaFormat.getRtpPayloadType() == payloadType)
            {
                return mediaFormat;
            }
        }

        return null;
    }

    private ArrayList<ICEMediaFormat> __mediaFormats = new ArrayList<ICEMediaFormat>();

    /**
     * Returns all of the media type formats supported by the stream as an array.
     *
     * @return An array of media type formats.
     */
    public ICEMediaFormat[] getMediaFormats()
    {
        return __mediaFormats.toArray(new ICEMediaFormat[0]);
    }

    boolean getMultiplexRtpRtcp()
    {
        return _multiplexRtpRtcp;
    }

    /**
     * Fixed at construction. Together with the protocol it decides whether one or two components
     * exist and which component carries RTCP.
     */
    private boolean _multiplexRtpRtcp;

    /**
     * Gets a value for whether or not this media stream participant has been offered DTLS for its encrypted connection.
     *
     * @return A value for whether or not this media stream participant has been offered DTLS for its encrypted connection.
     */
    public boolean getOfferDtls()
    {
        return _offerDtls;
    }

    /**
     * The constructor clears it unless every encryption mode is Default, and
     * setFingerprintAttribute(null) clears it too. initializeEncryption(ICEMediaStream) reads it
     * from both sides.
     */
    private boolean _offerDtls;

    MulticastAction getOnDeadStream()
    {
        return _onDeadStream;
    }

    /**
     * Fires when a component of the stream is dead.
     */
    void setOnDeadStream(MulticastAction onDeadStream)
    {
        _onDeadStream = onDeadStream;
    }

    private MulticastAction _onDeadStream;

    MulticastAction getOnDTLSFinished()
    {
        return _onDTLSFinished;
    }

    /**
     * Fires when the stream has completed a DTLS handshake.
     */
    void setOnDTLSFinished(MulticastAction onDTLSFinished)
    {
        _onDTLSFinished = onDTLSFinished;
    }

    private MulticastAction _onDTLSFinished;

    ConsumerChain<ICECandidate> getOnLocalCandidate()
    {
        return _onLocalCandidate;
    }

    /**
     * Fires when a local candidate is discovered.
     */
    void setOnLocalCandidate(ConsumerChain<ICECandidate> onLocalCandidate)
    {
        _onLocalCandidate = onLocalCandidate;
    }

    private ConsumerChain<ICECandidate> _onLocalCandidate;

    ConsumerChain<String> getOnPeerClose()
    {
        return _onPeerClose;
    }

    /**
     * Fires when the peer closed the call. This is fired as a result of an RTCP goodbye.
     */
    void setOnPeerClose(ConsumerChain<String> onPeerClose)
    {
        _onPeerClose = onPeerClose;
    }

    private ConsumerChain<String> _onPeerClose;

    MulticastAction getOnRelayFailure()
    {
        return _onRelayFailure;
    }

    /**
     * Fires when a component of the stream has encountered a relay failure.
     */
    void setOnRelayFailure(MulticastAction onRelayFailure)
    {
        _onRelayFailure = onRelayFailure;
    }

    private MulticastAction _onRelayFailure;

    DataReceiveHandler<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream> getOnRTCPPackets()
    {
        return _onRTCPPackets;
    }

    /**
     * Fires when an array of RTCP packets are received.
     */
    void setOnRTCPPackets(DataReceiveHandler<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream> onRTCPPackets)
    {
        _onRTCPPackets = onRTCPPackets;
    }

    private DataReceiveHandler<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream> _onRTCPPackets;

    RtpPacketHandler<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream> getOnRTPPacket()
    {
        return _onRTPPacket;
    }

    /**
     * Fires when an RTP packet with a valid media format is received.
     */
    void setOnRTPPacket(RtpPacketHandler<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream> onRTPPacket)
    {
        _onRTPPacket = onRTPPacket;
    }

    private RtpPacketHandler<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream> _onRTPPacket;

    MulticastAction getOnSCTPFinished()
    {
        return _onSCTPFinished;
    }

    void setOnSCTPFinished(MulticastAction onSCTPFinished)
    {
        _onSCTPFinished = onSCTPFinished;
    }

    private MulticastAction _onSCTPFinished;

    BiConsumerDataSend<SCTPMessage, Integer, ICEMediaStream> getOnSCTPMessage()
    {
        return _onSCTPMessage;
    }

    void setOnSCTPMessage(BiConsumerDataSend<SCTPMessage, Integer, ICEMediaStream> onSCTPMessage)
    {
        _onSCTPMessage = onSCTPMessage;
    }

    private BiConsumerDataSend<SCTPMessage, Integer, ICEMediaStream> _onSCTPMessage;

    BiConsumerDataSend<STUNMessage, ICECandidate, TransportAddress> getOnSTUNMessage()
    {
        return _onSTUNMessage;
    }

    void setOnSTUNMessage(BiConsumerDataSend<STUNMessage, ICECandidate, TransportAddress> onSTUNMessage)
    {
        _onSTUNMessage = onSTUNMessage;
    }

    private BiConsumerDataSend<STUNMessage, ICECandidate, TransportAddress> _onSTUNMessage;

    String getPassword()
    {
        return __password;
    }

    private String __password;

    String getPeerCname()
    {
        return __peerCname;
    }

    private String __peerCname;

    String getPeerPassword()
    {
        return __peerPassword;
    }

    private String __peerPassword;

    String getPeerUsername()
    {
        return __peerUsername;
    }

    private String __peerUsername;

    StreamProtocol getProtocol()
    {
        return __protocol;
    }

    private StreamProtocol __protocol;

    ICEAgentRole getRole()
    {
        return __role;
    }

    /**
     * ICE agent role, copied to components and passed to addCandidate for every candidate this
     * stream adds.
     */
    private ICEAgentRole __role;

    RtpMode getRtpMode()
    {
        return _rtpMode;
    }

    private RtpMode _rtpMode;

    int getSctpChannelCount()
    {
        return __sctpChannelCount;
    }

    private int __sctpChannelCount;

    long getSctpMaxMessageSize()
    {
        return __sctpMaxMessageSize;
    }

    private long __sctpMaxMessageSize;

    int getSctpPort()
    {
        return __sctpPort;
    }

    private int __sctpPort;

    String getSctpProtocol()
    {
        return __sctpProtocol;
    }

    private String __sctpProtocol;

    String getSdpMediaType()
    {
        return __sdpMediaType;
    }

    private String __sdpMediaType;

    TransportAddress[] getServerAddresses()
    {
        return _serverAddresses;
    }

    /**
     * The same array is handed to every bind and allocate argument object created in
     * startHostCandidates.
     */
    private TransportAddress[] _serverAddresses;

    boolean getSuppressPrivateCandidates()
    {
        return __suppressPrivateCandidates;
    }

    private boolean __suppressPrivateCandidates;

    boolean getSuppressPublicCandidates()
    {
        return __suppressPublicCandidates;
    }

    private boolean __suppressPublicCandidates;

    boolean getSuppressRelayCandidates()
    {
        return __suppressRelayCandidates;
    }

    private boolean __suppressRelayCandidates;

    /**
     * Gets the SSRC used by this client to refer to the media stream.
     *
     * @return The SSRC used by this client to refer to the media stream.
     */
    long getSynchronizationSource()
    {
        return _synchronizationSource;
    }

    /**
     * Random at construction. It is written into outgoing RTP and RTCP wherever those leave the
     * SSRC at 0 or unset, and into the ssrc SDP line.
     */
    private long _synchronizationSource;

    long getTieBreaker()
    {
        return __tieBreaker;
    }

    private long __tieBreaker;

    boolean getUseDtls()
    {
        return __useDtls;
    }

    /**
     * Set by initializeEncryption(boolean) and cleared by setRemoteFingerprintAttribute(null).
     * updateEncryption only acts while it is true.
     */
    private boolean __useDtls;

    String getUsername()
    {
        return __username;
    }

    private String __username;

    VirtualAdapter[] getVirtualAdapters()
    {
        return _virtualAdapters;
    }

    void setVirtualAdapters(VirtualAdapter[] virtualAdapters)
    {
        _virtualAdapters = virtualAdapters;
    }

    /**
     * When non-null, createSocket binds virtual sockets on these adapters instead of real UDP
     * sockets, and requires an adapter for every local address.
     */
    private VirtualAdapter[] _virtualAdapters;

    /**
     * Initializes an instance of {@link fm.icelink.ICEMediaStream} with the intent to offer new media to a subscriber.
     *
     * @param serverAddresses The server addresses to be used to discover local candidates with the Session Traversal Utilities for NAT (STUN) protocol or with the Traversal Using Relays around NAT (TURN). See {@link fm.icelink.TransportAddress} for details.
     * @param mediaFormats The media formats to be used for this stream. See {@link fm.icelink.ICEMediaFormat} for details.
     * @param sdpMediaType The format type, as defined by the Internet Assigned Numbers Authority (IANA). See {@link fm.icelink.SDPMediaType} for details.
     * @param protocol The protocol to be used by the stream.
     * @param rtpMode The {@link fm.icelink.RtpMode} to be used by the stream.
     * @param direction The direction of media flow between the local client and the stream subscriber.
     * @param encryptionModes The supported encryption modes for the local client. See {@link fm.icelink.EncryptionMode} for supported types.
     * @param encryptionRole The role to be played by this client in the creation of an encrypted connection.
     * @param offerDtls A value for whether or not this media stream participant has been offered DTLS for its encrypted connection.
     * @param multiplexRtpRtcp A value for whether or not this media stream participant requires RTP and RTCP multiplexing.
     * @param sctpProtocol The SCTP protocol used by the stream.
     * @param sctpChannelCount The maximum number of SCTP channels supported.
     * @param sctpPort The SCTP port.
     * @param sctpMaxMessageSize The SCTP maximum message size.
     * @param index The media stream's order in the overall description. (The index starts at 0.)
     */
    public ICEMediaStream(TransportAddress[] serverAddresses, ICEMediaFormat[] mediaFormats, String sdpMediaType, StreamProtocol protocol, RtpMode rtpMode, Direction direction, EncryptionMode[] encryptionModes, EncryptionRole encryptionRole, boolean offerDtls, boolean multiplexRtpRtcp, String sctpProtocol, int sctpChannelCount, int sctpPort, long sctpMaxMessageSize, int index)
    {
        // Validates the arguments, picks a random SSRC, stores the settings and creates the
        // components, in that order. Because the components come last, the earlier setters' calls
        // to updateComponentProps meet null components and do nothing, and one
        // updateComponentProps at the end copies every setting at once.
        try
        {
            if (serverAddresses == null)
            {
                throw new Exception("serverAddresses cannot be null.");
            }

            if (mediaFormats == null)
            {
                throw new Exception("mediaFormats cannot be null.");
            }

            if (sdpMediaType == null)
            {
                throw new Exception("sdpMediaType cannot be null.");
            }

            // DTLS stays offered only when every listed mode is Default; any other mode turns it
            // off. An empty mode array leaves it as passed.
            if (offerDtls)
            {
                for (EncryptionMode encryptionMode : encryptionModes)
                {
                    if (!(encryptionMode == null ? encryptionMode == EncryptionMode.Default : encryptionMode.equals(EncryptionMode.Default)))
                    {
                        offerDtls = false;
                    }
                }
            }

            // Four random bytes read as a number give the SSRC.
            byte[] randomBytes = new byte[4];
            RandomGenerator.nextBytes(randomBytes);

            long synchronizationSource = ByteArrays.readIntAsLongLE(randomBytes, 0);
            setSynchronizationSource(synchronizationSource);

            setServerAddresses(serverAddresses);
            setSdpMediaType(sdpMediaType);
            setIndex(index);
            setRtpMode(rtpMode);
            setDirection(direction);
            setProtocol(protocol);

            // An SCTP stream needs a DTLS offer that survived the mode check above; otherwise
            // construction fails. The protocol is already stored at this point, but the components
            // do not exist yet.
            if ((protocol == null ? protocol == StreamProtocol.Sctp : protocol.equals(StreamProtocol.Sctp)) && !offerDtls)
            {
                throw new Exception("SCTP streams require DTLS.");
            }

            ListHelper.addAll(__encryptionModes, encryptionModes);
            ListHelper.addAll(__mediaFormats, mediaFormats);
            setEncryptionRole(encryptionRole);
            setOfferDtls(offerDtls);
            setMultiplexRtpRtcp(multiplexRtpRtcp);
            setSctpProtocol(sctpProtocol);
            setSctpChannelCount(sctpChannelCount);
            setSctpPort(sctpPort);
            setSctpMaxMessageSize(sctpMaxMessageSize);

            // With no modes given, Default is assumed. This runs after the DTLS check, so an empty
            // array keeps offerDtls as passed.
            if (ListHelper.size(__encryptionModes) == 0)
            {
                __encryptionModes.add(EncryptionMode.Default);
            }

            StreamProtocol protocol_ = getProtocol();

            // Two components (RTP, RTCP) unless RTCP is multiplexed or the stream is SCTP, in
            // which case one component carries everything.
            if (!getMultiplexRtpRtcp() && (protocol_ == null ? protocol_ != StreamProtocol.Sctp : !protocol_.equals(StreamProtocol.Sctp)))
            {
                setComponents(new ICEComponent[] { new ICEComponent(1), new ICEComponent(2) });
            }
            else
            {
                setComponents(new ICEComponent[] { new ICEComponent(1) });
            }

            updateComponentProps();
        }
        catch (Throwable t)
        {
            // Checked exceptions from the validation leave the constructor undeclared through
            // sneakyThrow, with their original type.
            throw sneakyThrow(t);
        }
    }

    /**
     * Negotiates encryption against the peer's stream through the private initializeEncryption
     * overload, which may throw when the two sides cannot agree.
     */
    public void initialize(ICEMediaStream peerStream) throws Exception {
        initializeEncryption(peerStream);
    }

    /**
     * Initializes new encryption keys for the stream.
     *
     * @param useDtls A value that indicates whether to use DTLS or not.
     */
    public void initializeEncryption(boolean useDtls) throws Exception {
        // Prepares the local side before an offer or answer is built. With DTLS, each component
        // gets its own clone of the certificate, and the local fingerprint becomes the SHA-256 of
        // that certificate, so setDtlsCertificate must have been called first. In either case a
        // fresh SDES crypto attribute is then generated for every SRTP-capable mode.
        setUseDtls(useDtls);

        if (getUseDtls())
        {
            for (ICEComponent component : getComponents())
            {
                component.initializeDtls(getEncryptionRole(), getRole(), getEncryptionModes(), getDtlsCertificate().clone());
            }

            setDtlsLocalFingerprintAlgorithm("sha-256");
            setDtlsLocalFingerprint(getDtlsCertificate().toX509().getSha256FingerprintString());
        }

        List<SDPCryptoAttribute> cryptoAttributes = new ArrayList<SDPCryptoAttribute>();

        {
            EncryptionMode[] a = getEncryptionModes();
            int a_l = a.length;
            for (int a_i = 0; a_i < a_l; a_i++) {
                EncryptionMode encryptionMode = a[a_i];
                // Of the modes handled here, Null is the only one that produces no crypto
                // attribute.
                if ((encryptionMode == null ? encryptionMode == EncryptionMode.Default || encryptionMode == EncryptionMode.Aes128Weak || encryptionMode == EncryptionMode.NullStrong || encryptionMode == EncryptionMode.NullWeak : encryptionMode.equals(EncryptionMode.Default) || encryptionMode.equals(EncryptionMode.Aes128Weak) || encryptionMode.equals(EncryptionMode.NullStrong) || encryptionMode.equals(EncryptionMode.NullWeak)))
                {
                    // A random GUID gives 32 hex digits and so a 16-byte key. A second GUID's
                    // first 14 bytes serve as the salt.
                    byte[] key = ByteArrays.fromHex(Guid.random().toString().replace("-", ""));
                    byte[] salt = ByteArrays.copyRange(ByteArrays.fromHex(Guid.random().toString().replace("-", "")), 0, 14);

                    String cryptoSuite = SDPCryptoSuite.getCryptoSuite(encryptionMode);
                    // Every attribute uses tag 1, whatever its position in the list.
                    cryptoAttributes.add(new SDPCryptoAttribute(1, cryptoSuite).setKeySalt(key, salt));
                }
            }
        }

        // Appended rather than replaced, so calling this twice leaves two attributes per mode.
        ListHelper.addAll(__cryptoAttributes, (SDPCryptoAttribute[])cryptoAttributes.toArray(new SDPCryptoAttribute[0]));
    }

    /**
     * Decides how media is protected from what both sides offered. A side counts as secure if it
     * has crypto attributes or offers DTLS. If neither is secure, all components share one Null
     * encryptor. If only one side is secure, an exception explains the mismatch. If both are, DTLS
     * on both sides leaves key setup to the components; otherwise the first local crypto suite the
     * peer also lists becomes one Encryptor shared by all components.
     */
    private void initializeEncryption(ICEMediaStream peerStream) throws Exception {
        boolean localSecure = ArrayHelper.length(getCryptoAttributes()) > 0 || getOfferDtls();
        boolean peerSecure = ArrayHelper.length(peerStream.getCryptoAttributes()) > 0 || peerStream.getOfferDtls();

        if (!localSecure && !peerSecure)
        {
            // One encryptor instance is given to every component, so RTP and RTCP share its state.
            Encryptor encryptor = new Encryptor(getProtocol(), EncryptionMode.Null, null, null, null, null);

            ICEComponent[] a = getComponents();
            int a_l = a.length;
            for (int a_i = 0; a_i < a_l; a_i++) {
                ICEComponent component = a[a_i];

                component.setEncryptor(encryptor);
            }
        }
        else if (!localSecure && peerSecure)
        {
            // The message names what the peer demands: DTLS if it offers DTLS, otherwise its
            // crypto suites.
            if (peerStream.getOfferDtls())
            {
                throw new Exception("Remote stream requires a secure connection using DTLS.");
            }
            else
            {
                List<String> cryptoSuites = new ArrayList<String>();

                {
                    SDPCryptoAttribute[] a = peerStream.getCryptoAttributes();
                    int a_l = a.length;
                    for (int a_i = 0; a_i < a_l; a_i++) {
                        SDPCryptoAttribute cryptoAttribute = a[a_i];
                        cryptoSuites.add(cryptoAttribute.getCryptoSuite());
                    }
                }

                throw new Exception(Strings.format("Remote stream requires a secure connection using one of the following crypto suites: {0}", Strings.join(", ", (String[])cryptoSuites.toArray(new String[0]))));
            }
        }
        else if (localSecure && !peerSecure)
        {
            throw new Exception("Remote stream is not secure.");
        }
        else if (localSecure && peerSecure)
        {
            // Nothing is installed here for DTLS; the components already hold certificates from
            // initializeEncryption(boolean).
            if (getOfferDtls() && peerStream.getOfferDtls())
            {
                return;
            }

            {
                // Local order decides preference. The outer loop walks local attributes, so the
                // first local suite that also appears at the peer is used, whatever order the peer
                // lists them in.
                SDPCryptoAttribute[] a = getCryptoAttributes();
                int a_l = a.length;
                for (int a_i = 0; a_i < a_l; a_i++) {
                    SDPCryptoAttribute cryptoAttribute = a[a_i];
                    {
                        SDPCryptoAttribute[] a1 = peerStream.getCryptoAttributes();
                        int a1_l = a1.length;
                        for (int a1_i = 0; a1_i < a1_l; a1_i++) {
                            SDPCryptoAttribute peerAttribute = a1[a1_i];
                            if ((cryptoAttribute.getCryptoSuite() == null ? cryptoAttribute.getCryptoSuite() == peerAttribute.getCryptoSuite() : cryptoAttribute.getCryptoSuite().equals(peerAttribute.getCryptoSuite())))
                            {
                                if ((cryptoAttribute.getCryptoSuite() == null ? cryptoAttribute.getCryptoSuite() == SDPCryptoSuite.getAESCM128HMACSHA180() : cryptoAttribute.getCryptoSuite().equals(SDPCryptoSuite.getAESCM128HMACSHA180())) || (cryptoAttribute.getCryptoSuite() == null ? cryptoAttribute.getCryptoSuite() == SDPCryptoSuite.getAESCM128HMACSHA132() : cryptoAttribute.getCryptoSuite().equals(SDPCryptoSuite.getAESCM128HMACSHA132())) || (cryptoAttribute.getCryptoSuite() == null ? cryptoAttribute.getCryptoSuite() == SDPCryptoSuite.getNULLHMACSHA180() : cryptoAttribute.getCryptoSuite().equals(SDPCryptoSuite.getNULLHMACSHA180())) || (cryptoAttribute.getCryptoSuite() == null ? cryptoAttribute.getCryptoSuite() == SDPCryptoSuite.getNULLHMACSHA132() : cryptoAttribute.getCryptoSuite().equals(SDPCryptoSuite.getNULLHMACSHA132())))
                                {
                                    // Pairs the local key and salt with the peer's key and salt
                                    // for the chosen suite.
                                    Encryptor encryptor = new Encryptor(getProtocol(), SDPCryptoSuite.getEncryptionMode(cryptoAttribute.getCryptoSuite()), cryptoAttribute.getKey(), cryptoAttribute.getSalt(), peerAttribute.getKey(), peerAttribute.getSalt());

                                    ICEComponent[] a2 = getComponents();
                                    int a2_l = a2.length;
                                    for (int a2_i = 0; a2_i < a2_l; a2_i++) {
                                        ICEComponent component = a2[a2_i];
                                        component.setEncryptor(encryptor);
                                    }

                                    return;
                                }
                                else
                                {
                                    LogDispatcher.trace("A common encryption standard was detected but not recognized: {0}", new String[] { cryptoAttribute.getCryptoSuite() });
                                }
                            }
                        }
                    }
                }
            }

            // Reached when the two lists share no suite, or share only suites outside the four
            // known ones.
            throw new Exception("A common encryption standard could not be negotiated.");
        }
    }

    /**
     * True when a candidate already in the component has the same redundancy key. A null key
     * matches only another null key.
     */
    private boolean isRedundant(ICECandidate candidate, ICEComponent component)
    {
        for (ICECandidate knownCandidate : component.getCandidates())
        {
            if ((knownCandidate.getRedundancyKey() == null ? knownCandidate.getRedundancyKey() == candidate.getRedundancyKey() : knownCandidate.getRedundancyKey().equals(candidate.getRedundancyKey())))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Passes the event to the stream-level handler without a null check, so setOnDeadStream must
     * be called before components can report.
     */
    void processDeadComponent()
    {
        getOnDeadStream().invoke();
    }

    /**
     * Appends without removing duplicates. removeEncryptionMode drops only one occurrence per
     * call.
     */
    private void processDTLSEncryptionMode(EncryptionMode encryptionMode)
    {
        __encryptionModes.add(encryptionMode);
    }

    /**
     * Like the other process methods, this calls the handler directly, so the matching setter must
     * have been called before setComponentCallbacks wires the components.
     */
    private void processDTLSFinished()
    {
        getOnDTLSFinished().invoke();
    }

    void processRelayFailure()
    {
        getOnRelayFailure().invoke();
    }

    /**
     * Looks at each packet in a received compound RTCP packet but acts only on BYE and sender
     * reports; the other types are just logged. The whole array is then passed, unchanged, to the
     * RTCP handler.
     */
    private void processRTCPPackets(RTCPPacket[] rtcpPackets, ICECandidate localCandidate, TransportAddress remoteAddress)
    {
        for (RTCPPacket packet : rtcpPackets)
        {
            if (packet instanceof RTCPByePacket)
            {
                RTCPByePacket byePacket = (RTCPByePacket)packet;

                LogDispatcher.info("Received RTCP goodbye.");

                // A BYE without a reason still raises peer close, with a fixed reason text.
                String reason = (byePacket.getReasonForLeaving() != null ? byePacket.getReasonForLeaving() : "Received RTCP goodbye.");
                raisePeerClose(reason);
            }
            else if (packet instanceof RTCPSrPacket)
            {
                RTCPSrPacket srPacket = (RTCPSrPacket)packet;

                LogDispatcher.info("Received RTCP sender report.");

                synchronized(_receiveRTCPLock)
                {
                    // Kept so the next outgoing report block can echo this sender report (LSR) and
                    // say how long ago it arrived (DLSR).
                    _lastSenderReportNTPTimestamp = srPacket.getNTPTimestamp();
                    _lastSenderReportTicks = DateUtils.toTicks(DateUtils.now());
                }
            }
            else if (packet instanceof RTCPRrPacket)
            {
                LogDispatcher.info("Received RTCP receiver report.");
            }
            else if (packet instanceof RTCPAppPacket)
            {
                LogDispatcher.info("Received RTCP application-specific message.");
            }
            else if (packet instanceof RTCPSdesPacket)
            {
                LogDispatcher.info("Received RTCP source description.");
            }
            else if (packet instanceof RTCPAfbPacket)
            {
                LogDispatcher.info("Received RTCP application feedback.");
            }
            else if (packet instanceof RTCPPliPacket)
            {
                LogDispatcher.info("Received RTCP picture loss indication.");
            }
            else if (packet instanceof RTCPSliPacket)
            {
                LogDispatcher.info("Received RTCP slice loss indication.");
            }
            else if (packet instanceof RTCPRpsiPacket)
            {
                LogDispatcher.info("Received RTCP reference picture selection indication.");
            }
            else if (packet instanceof RTCPGenericNackPacket)
            {
                LogDispatcher.info("Received RTCP generic NACK.");
            }
        }

        // The handler gets every packet, including the BYE that has already raised peer close.
        getOnRTCPPackets().invoke(rtcpPackets, localCandidate, remoteAddress, this);
    }

    /**
     * Process a received RTP packet.
     *
     * @param packet The packet to process.
     * @param localCandidate The candidate on which the packet was received.
     * @param remoteAddress The source address of the packet.
     */
    public void processRTPPacket(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress)
    {
        // The rollover state is updated even for packets whose payload type is unknown; those
        // packets are otherwise dropped and never reach the handler or the statistics.
        final long packetIndex = getReceivedPacketIndex(packet.getSequenceNumber());
        ICEMediaFormat mediaFormat = getMediaFormatFromPayloadType(packet.getPayloadType());

        if (mediaFormat != null)
        {
            // Receive statistics are changed under _receiveRTPLock, which validateReportPacket
            // also takes when it reads and resets the interval baseline.
            synchronized(_receiveRTPLock)
            {
                long currentTicks = DateUtils.toTicks(DateUtils.now());

                // The first accepted packet fixes the remote SSRC, the reference RTP timestamp and
                // tick time, and the clock conversion. Packets from another SSRC later do not
                // change these.
                if (_remoteSynchronizationSource == -1)
                {
                    _remoteSynchronizationSource = packet.getSynchronizationSource();
                    _minReceivedRTPTimestamp = packet.getTimestamp();
                    _minReceivedTicks = currentTicks;
                    _minReceivedPacketIndex = packetIndex;
                    _maxReceivedPacketIndex = packetIndex;
                    // Clock rate divided by 10,000,000 ticks per second; for example, 90000 Hz
                    // gives 0.009 RTP units per tick.
                    _receiveRTPCyclesPerTick = mediaFormat.getClockRate() / 1E07;
                }

                _minReceivedRTPTimestamp = MathUtil.min(packet.getTimestamp(), _minReceivedRTPTimestamp);
                _minReceivedTicks = MathUtil.min(currentTicks, _minReceivedTicks);
                _minReceivedPacketIndex = MathUtil.min(packetIndex, _minReceivedPacketIndex);
                _maxReceivedPacketIndex = MathUtil.max(packetIndex, _maxReceivedPacketIndex);
                _receivedPacketCount++;

                // Transit is the arrival time in RTP units since the reference, minus the packet's
                // RTP timestamp. Example at 90000 Hz: a packet stamped 1800 units after the first
                // and arriving 20 ms (200,000 ticks) later has a transit of about 0; arriving 30
                // ms later, about 900.
                long transit = (long)((currentTicks - _minReceivedTicks) * _receiveRTPCyclesPerTick) + _minReceivedRTPTimestamp - packet.getTimestamp();
                long d = transit - _lastReceiveTransit;
                _lastReceiveTransit = transit;
                if (d < 0) d = -d;
                // The estimate moves a sixteenth of the way toward each new transit difference.
                // Starting from 0, a difference of 900 gives about 56.
                _receiveJitter += (1.0 / 16.0) * ((double)d - _receiveJitter);
            }

            getOnRTPPacket().invoke(packet, localCandidate, remoteAddress, mediaFormat, this);

            // Receiving also drives the automatic report timer, so a receive-only stream still
            // reports.
            sendReportIfNeeded();
        }
    }

    private void processSCTPFinished()
    {
        getOnSCTPFinished().invoke();
    }

    private void processSCTPMessage(SCTPMessage message, int channelId)
    {
        getOnSCTPMessage().invoke(message, channelId, this);
    }

    /**
     * Answers a STUN request from the peer with a binding success response, after three checks
     * that drop the request (logged only with debug on). A username attribute must exist; it must
     * equal localUsername:peerUsername, for example abc and xyz give abc:xyz; and the message
     * integrity must verify with the short-term key from the local password.
     */
    private void processSTUNMessage(STUNMessage message, ICECandidate localCandidate, TransportAddress remoteAddress) throws Exception {
        STUNUsernameAttribute usernameAttr = message.getUsername();

        if (usernameAttr == null)
        {
            if (LogDispatcher.isDebugEnabled())
            {
                LogDispatcher.info("Ignoring request from {0}. Username required.", new String[] { remoteAddress.toString(), getPeerUsername() });
            }

            return;
        }

        String username = usernameAttr.getValue();
        if ((username == null ? username != Strings.format("{0}:{1}", getUsername(), getPeerUsername()) : !username.equals(Strings.format("{0}:{1}", getUsername(), getPeerUsername()))))
        {
            if (LogDispatcher.isDebugEnabled())
            {
                LogDispatcher.info("Ignoring request from {0}. Username validation failed.", new String[] { remoteAddress.toString(), getPeerUsername() });
            }

            return;
        }

        if (!message.getMessageIntegrity().isValid(STUN.createShortTermKey(getPassword())))
        {
            if (LogDispatcher.isDebugEnabled())
            {
                LogDispatcher.info("Ignoring request from {0}. Message integrity check failed.", new String[] { remoteAddress.toString() });
            }

            return;
        }

        STUNBindingResponse response = new STUNBindingResponse(message.getTransactionId(), true);
        // The XOR-mapped address reports the address the request came from, so the peer sees its
        // address as observed here.
        response.setXorMappedAddress(new STUNXorMappedAddressAttribute(remoteAddress.getIPAddress(), remoteAddress.getPort(), message.getTransactionId()));
        response.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createShortTermKey(getPassword())));
        response.setFingerprint(new STUNFingerprintAttribute());

        // When the request came in through a relayed local candidate, the response is routed back
        // through that candidate's TURN server.
        TransportAddress relayAddress = localCandidate instanceof ICEUdpRelayedCandidate ? ((ICEUdpRelayedCandidate)localCandidate).getServerAddress() : null;
        ICESendResponseArgs sendResponseArgs = new ICESendResponseArgs(response, remoteAddress);
        sendResponseArgs.setTurnRelay(relayAddress);
        ((ICEUdpCandidate)localCandidate).getMessageBroker().sendResponse(sendResponseArgs);
        // The handler sees the request only after the response has been passed to the broker.
        getOnSTUNMessage().invoke(message, localCandidate, remoteAddress);
    }

    /**
     * Calls the handler directly, so setOnLocalCandidate must be set before discoverCandidates
     * runs.
     */
    private void raiseLocalCandidate(ICECandidate localCandidate)
    {
        getOnLocalCandidate().invoke(localCandidate);
    }

    private void raisePeerClose(String reason)
    {
        getOnPeerClose().invoke(reason);
    }

    /**
     * Copies the server, host candidate, credentials and dynamic properties into a new completion
     * event and tags it with this stream. With no OnComplete callback, nothing is built.
     */
    private void raiseServerAllocateComplete(ICEServerAllocateArgs allocateArgs)
    {
        if (allocateArgs.getOnComplete() != null)
        {
            ICEServerAllocateCompleteArgs completeArgs = new ICEServerAllocateCompleteArgs();
            completeArgs.setServerAddress(allocateArgs.getServerAddress());
            completeArgs.setHostCandidate(allocateArgs.getHostCandidate());
            completeArgs.setUsername(allocateArgs.getUsername());
            completeArgs.setRealm(allocateArgs.getRealm());
            completeArgs.setPassword(allocateArgs.getPassword());
            completeArgs.setDynamicProperties(allocateArgs.getDynamicProperties());
            completeArgs.setMediaStream(this);
            allocateArgs.getOnComplete().invoke(completeArgs);
        }
    }

    /**
     * Same copy as the completion event, plus the exception; skipped when no OnFailure callback is
     * set.
     */
    private void raiseServerAllocateFailure(ICEServerAllocateArgs allocateArgs, Exception exception)
    {
        if (allocateArgs.getOnFailure() != null)
        {
            ICEServerAllocateFailureArgs failureArgs = new ICEServerAllocateFailureArgs();
            failureArgs.setServerAddress(allocateArgs.getServerAddress());
            failureArgs.setHostCandidate(allocateArgs.getHostCandidate());
            failureArgs.setUsername(allocateArgs.getUsername());
            failureArgs.setRealm(allocateArgs.getRealm());
            failureArgs.setPassword(allocateArgs.getPassword());
            failureArgs.setDynamicProperties(allocateArgs.getDynamicProperties());
            failureArgs.setMediaStream(this);
            failureArgs.setException(exception);
            allocateArgs.getOnFailure().invoke(failureArgs);
        }
    }

    /**
     * Same copy, plus the two new candidates; skipped when no OnSuccess callback is set.
     */
    private void raiseServerAllocateSuccess(ICEServerAllocateArgs allocateArgs, ICEUdpServerReflexiveCandidate serverReflexiveCandidate, ICEUdpRelayedCandidate relayedCandidate)
    {
        if (allocateArgs.getOnSuccess() != null)
        {
            ICEServerAllocateSuccessArgs successArgs = new ICEServerAllocateSuccessArgs();
            successArgs.setServerAddress(allocateArgs.getServerAddress());
            successArgs.setHostCandidate(allocateArgs.getHostCandidate());
            successArgs.setUsername(allocateArgs.getUsername());
            successArgs.setRealm(allocateArgs.getRealm());
            successArgs.setPassword(allocateArgs.getPassword());
            successArgs.setDynamicProperties(allocateArgs.getDynamicProperties());
            successArgs.setMediaStream(this);
            successArgs.setServerReflexiveCandidate(serverReflexiveCandidate);
            successArgs.setRelayedCandidate(relayedCandidate);
            allocateArgs.getOnSuccess().invoke(successArgs);
        }
    }

    /**
     * STUN bind version of the completion event, without credentials since bind requests carry
     * none.
     */
    private void raiseServerBindComplete(ICEServerBindArgs bindArgs)
    {
        if (bindArgs.getOnComplete() != null)
        {
            ICEServerBindCompleteArgs completeArgs = new ICEServerBindCompleteArgs();
            completeArgs.setServerAddress(bindArgs.getServerAddress());
            completeArgs.setHostCandidate(bindArgs.getHostCandidate());
            completeArgs.setDynamicProperties(bindArgs.getDynamicProperties());
            completeArgs.setMediaStream(this);
            bindArgs.getOnComplete().invoke(completeArgs);
        }
    }

    /**
     * STUN bind failure event with the exception attached; skipped when no OnFailure callback is
     * set.
     */
    private void raiseServerBindFailure(ICEServerBindArgs bindArgs, Exception exception)
    {
        if (bindArgs.getOnFailure() != null)
        {
            ICEServerBindFailureArgs failureArgs = new ICEServerBindFailureArgs();
            failureArgs.setServerAddress(bindArgs.getServerAddress());
            failureArgs.setHostCandidate(bindArgs.getHostCandidate());
            failureArgs.setDynamicProperties(bindArgs.getDynamicProperties());
            failureArgs.setMediaStream(this);
            failureArgs.setException(exception);
            bindArgs.getOnFailure().invoke(failureArgs);
        }
    }

    /**
     * STUN bind success event carrying the new server-reflexive candidate.
     */
    private void raiseServerBindSuccess(ICEServerBindArgs bindArgs, ICEUdpServerReflexiveCandidate serverReflexiveCandidate)
    {
        if (bindArgs.getOnSuccess() != null)
        {
            ICEServerBindSuccessArgs successArgs = new ICEServerBindSuccessArgs();
            successArgs.setServerAddress(bindArgs.getServerAddress());
            successArgs.setHostCandidate(bindArgs.getHostCandidate());
            successArgs.setDynamicProperties(bindArgs.getDynamicProperties());
            successArgs.setMediaStream(this);
            successArgs.setServerReflexiveCandidate(serverReflexiveCandidate);
            bindArgs.getOnSuccess().invoke(successArgs);
        }
    }

    /**
     * Removes an encryption mode from the stream.
     *
     * @param encryptionMode The encryption mode to be removed. See {@link fm.icelink.EncryptionMode} for supported types.
     */
    void removeEncryptionMode(EncryptionMode encryptionMode)
    {
        // Removes the first occurrence of the mode, then every crypto attribute whose suite maps
        // to that mode. The loop walks the array copy from getCryptoAttributes, so removing from
        // the list inside the loop does not disturb the iteration.
        __encryptionModes.remove(encryptionMode);

        {
            SDPCryptoAttribute[] a = getCryptoAttributes();
            int a_l = a.length;
            for (int a_i = 0; a_i < a_l; a_i++) {
                SDPCryptoAttribute attribute = a[a_i];
                if ((encryptionMode == null ? encryptionMode == SDPCryptoSuite.getEncryptionMode(attribute.getCryptoSuite()) : encryptionMode.equals(SDPCryptoSuite.getEncryptionMode(attribute.getCryptoSuite()))))
                {
                    __cryptoAttributes.remove(attribute);
                }
            }
        }
    }

    /**
     * Removes a media type format from the stream.
     *
     * @param mediaFormat The media format to be removed. See {@link fm.icelink.ICEMediaFormat} for supported types.
     * @return A value indicating whether or not the media format was removed.
     */
    public boolean removeMediaFormat(ICEMediaFormat mediaFormat)
    {
        boolean removed = __mediaFormats.remove(mediaFormat);
        return removed;
    }

    /**
     * Sends a report followed by a BYE for our SSRC. sendRTCP then inserts an SDES between them,
     * so the order on the wire is report, SDES, BYE. Exceptions such as a closed socket are only
     * logged, so close carries on with the components.
     */
    private void sendBye(String message)
    {
        try
        {
            RTCPReportPacket report = getReport();
            RTCPPacket[] packets = new RTCPPacket[2];
            packets[0] = report;

            RTCPByePacket bye = new RTCPByePacket(new long[] { getSynchronizationSource() });
            bye.setReasonForLeaving(message);
            packets[1] = bye;

            sendRTCP(packets);
        }
        catch (Exception e)
        {
            LogDispatcher.info("Could not send RTCP goodbye.", e);
        }
    }

    /**
     * Sends a lone report unless automatic reports are disabled. Errors are only logged because
     * this runs on the RTP send and receive paths, which must not fail because of a report.
     */
    private void sendReport()
    {
        try
        {
            if (!getDisableAutomaticReports())
            {
                sendRTCP(new RTCPPacket[] { getReport() });
            }
        }
        catch (Exception e)
        {
            LogDispatcher.info("Could not send RTCP report.", e);
        }
    }

    /**
     * Sends at most one automatic report per interval across all threads; the first call only
     * starts the clock. The interval is checked once without the lock and again under
     * _lastReportLock, so when two threads pass the first check together only one of them sends.
     */
    private void sendReportIfNeeded()
    {
        if (_lastReportSent == -1)
        {
            _lastReportSent = DateUtils.toTicks(DateUtils.now());
        }
        else
        {
            long currentTicks = DateUtils.toTicks(DateUtils.now());
            // Example: with the last report at tick 0, a call at 10,000,001 ticks sends a new
            // report and moves the mark; a call at 9,000,000 does nothing.
            if (currentTicks - _lastReportSent > _reportIntervalInTicks)
            {
                boolean createReport = false;

                synchronized(_lastReportLock)
                {
                    if (currentTicks - _lastReportSent > _reportIntervalInTicks)
                    {
                        createReport = true;
                        _lastReportSent = currentTicks;
                    }
                }

                if (createReport)
                {
                    sendReport();
                }
            }
        }
    }

    /**
     * Sends an array of RTCP packets.
     *
     * @param rtcpPackets The packets to be sent.
     * @return The number of bytes sent less the per-packet overhead, or -1 if nothing was sent.
     */
    public int sendRTCP(RTCPPacket[] rtcpPackets) throws Exception {
        // Turns the given packets into a proper compound packet before sending. A report is
        // inserted at position 0 unless the first packet is one, and an SDES at position 1 unless
        // one is there. Example: [PLI] becomes [SR or RR, SDES, PLI]. An empty array, or an RTCP
        // component without an encryptor, sends nothing and returns -1.
        if (ArrayHelper.length(rtcpPackets) > 0)
        {
            if (ArrayHelper.length(rtcpPackets) < 1 || !(rtcpPackets[0] instanceof RTCPSrPacket || rtcpPackets[0] instanceof RTCPRrPacket))
            {
                RTCPReportPacket report = getReport();

                if (report != null)
                {
                    List<RTCPPacket> newPackets = new ArrayList<RTCPPacket>();
                    {
                        RTCPPacket[] a = rtcpPackets;
                        int a_l = a.length;
                        for (int a_i = 0; a_i < a_l; a_i++) {
                            RTCPPacket rtcpPacket = a[a_i];
                            newPackets.add(rtcpPacket);
                        }
                    }
                    ListHelper.insert(newPackets, 0, (RTCPPacket)report);
                    rtcpPackets = (RTCPPacket[])newPackets.toArray(new RTCPPacket[0]);
                }
            }

            if (ArrayHelper.length(rtcpPackets) < 2 || !(rtcpPackets[1] instanceof RTCPSdesPacket))
            {
                RTCPSdesPacket sdes = getSdes();

                if (sdes != null)
                {
                    List<RTCPPacket> newPackets = new ArrayList<RTCPPacket>();
                    {
                        RTCPPacket[] a = rtcpPackets;
                        int a_l = a.length;
                        for (int a_i = 0; a_i < a_l; a_i++) {
                            RTCPPacket rtcpPacket = a[a_i];
                            newPackets.add(rtcpPacket);
                        }
                    }
                    ListHelper.insert(newPackets, 1, (RTCPPacket)sdes);
                    rtcpPackets = (RTCPPacket[])newPackets.toArray(new RTCPPacket[0]);
                }
            }

            {
                // Fills fields left unset (0, or -1 in report blocks) with this stream's SSRC,
                // counters and statistics; values the caller set are kept.
                RTCPPacket[] a = rtcpPackets;
                int a_l = a.length;
                for (int a_i = 0; a_i < a_l; a_i++) {
                    RTCPPacket packet = a[a_i];
                    if (packet instanceof RTCPSrPacket)
                    {
                        validateSrPacket((RTCPSrPacket)packet);
                    }
                    else if (packet instanceof RTCPRrPacket)
                    {
                        validateRrPacket((RTCPRrPacket)packet);
                    }
                    else if (packet instanceof RTCPSdesPacket)
                    {
                        validateSdesPacket((RTCPSdesPacket)packet);
                    }
                    else if (packet instanceof RTCPPliPacket)
                    {
                        validatePliPacket((RTCPPliPacket)packet);
                    }
                    else if (packet instanceof RTCPByePacket)
                    {
                        validateByePacket((RTCPByePacket)packet);
                    }
                }
            }

            // Without an encryptor, encryption has not been negotiated yet, and the method falls
            // through to return -1.
            if (getRtcpComponent().getEncryptor() != null)
            {
                byte[] rtcpBytes = getRtcpComponent().getEncryptor().encryptRTCP(rtcpPackets);

                int sent = getRtcpComponent().sendRaw(rtcpBytes);

                // -1 from sendRaw means the socket is closed, which is raised as an exception
                // rather than returned.
                if (sent == -1)
                {
                    throw new Exception("Socket closed.");
                }
                else if (sent > 0)
                {
                    // Subtract the per-packet overhead.
                    for (int a = 0; a < ArrayHelper.length(rtcpPackets); a++)
                    {
                        // Example: three packets sent as 200 bytes with SRTCP protection give 200
                        // - 3 × (8 + 4 + 10) = 134; with Null encryption, 200 - 3 × 8 = 176.
                        sent -= 8;

                        {
                            EncryptionMode a_switch_on = getRtcpComponent().getEncryptor().getEncryptionMode();
                            if (a_switch_on == null ? a_switch_on == EncryptionMode.Null : a_switch_on.equals(EncryptionMode.Null))
                            {
                                // do nothing.
                            }
                            else
                            {
                                sent -= 4;
                                sent -= 10;
                            }
                        }
                    }
                }

                return sent;
            }
        }

        return -1;
    }

    /**
     * Sends an RTP packet.
     *
     * @param packet The packet to be sent.
     * @return The number of bytes sent less the header and authentication overhead, or -1 if there is no encryptor.
     */
    public int sendRTP(RTPPacket packet) throws Exception {
        // Without an encryptor the stream is not ready, and -1 is returned before any sequence
        // number is used up or any counter changes.
        if (getRtpComponent().getEncryptor() == null)
        {
            return -1;
        }

        // A negative sequence number asks the stream to assign one. A caller-set value is sent as
        // is and does not advance the counter.
        if (packet.getSequenceNumber() < 0)
        {
            packet.setSequenceNumber(_sendSequenceNumber);

            _sendSequenceNumber++;
            // The counter wraps after 65535 back to 0, keeping within 16 bits.
            if (_sendSequenceNumber == (1 << 16))
            {
                _sendSequenceNumber = 0;
            }
        }

        // SSRC 0 means unset and is replaced by ours.
        if (packet.getSynchronizationSource() == 0)
        {
            packet.setSynchronizationSource(getSynchronizationSource());
        }

        // The first packet fixes the reference used for sender-report timestamps. Its payload type
        // must match a negotiated format, because the clock rate is read from that format.
        if (_firstSendRTPTimestamp == -1)
        {
            ICEMediaFormat mediaFormat = getMediaFormatFromPayloadType(packet.getPayloadType());

            _firstSendRTPTimestamp = packet.getTimestamp();
            _firstSendTicks = DateUtils.toTicks(DateUtils.now());
            _sendRTPCyclesPerTick = mediaFormat.getClockRate() / 1E07;
        }

        // The octet count uses the payload length before encryption and headers, as sender reports
        // expect.
        int dataLength = ArrayHelper.length(packet.getPayload());
        byte[] rtpBytes = getRtpComponent().getEncryptor().encryptRTP(packet);

        int sent = getRtpComponent().sendRaw(rtpBytes);

        if (sent == -1)
        {
            throw new Exception("Socket closed.");
        }
        else if (sent > 0)
        {
            sent -= 12; // Entire RTP header

            {
                EncryptionMode a_switch_on = getRtpComponent().getEncryptor().getEncryptionMode();
                // Example: a 172-byte datagram returns 172 - 12 - 10 = 150 in Default mode and 172
                // - 12 - 4 = 156 in Aes128Weak mode. Null mode subtracts only the header.
                if (a_switch_on == null ? a_switch_on == EncryptionMode.Default || (a_switch_on == EncryptionMode.NullStrong) : a_switch_on.equals(EncryptionMode.Default) || (a_switch_on.equals(EncryptionMode.NullStrong)))
                {
                    sent -= 10; // 80-bit authentication tag
                }
                else if ((a_switch_on == EncryptionMode.Aes128Weak) || (a_switch_on == EncryptionMode.NullWeak))
                {
                    sent -= 4; // 32-bit authentication tag
                }
            }
        }

        synchronized(_sentCountsLock)
        {
            _sentPacketCount++;
            // Both counters wrap at 2^32 to fit the 32-bit count fields of a sender report.
            if (_sentPacketCount >= 4294967296L)
            {
                _sentPacketCount -= 4294967296L;
            }

            _sentOctetCount += dataLength;
            if (_sentOctetCount >= 4294967296L)
            {
                _sentOctetCount -= 4294967296L;
            }
        }

        // Sending also drives the automatic report timer.
        sendReportIfNeeded();

        return sent;
    }

    /**
     * Sends binary data over SCTP.
     *
     * @param sendSctpArgs The data and information required to send the data over SCTP.
     */
    public void sendSCTP(SendSCTPArgs sendSctpArgs) throws Exception {
        // SCTP always uses the first and only component of an SCTP stream.
        getSctpComponent().sendSCTP(sendSctpArgs);
    }

    /**
     * Sends one TURN allocate request for the host candidate to the current server. Without a
     * username or password for that server, it moves straight on to the next server. The args
     * object is attached to the request under _serverAllocateArgsKey so the success and failure
     * handlers can get it back.
     */
    private void serverAllocate(ICEServerAllocateArgs allocateArgs, int attempt, String nextNonce, String nextRealm) throws Exception {
        if (!Strings.isNullOrEmpty(allocateArgs.getUsername()) || !Strings.isNullOrEmpty(allocateArgs.getPassword()))
        {
            STUNAllocateRequest request = new STUNAllocateRequest();
            request.setRequestedTransport(new STUNRequestedTransportAttribute(STUNRequestedTransportAttribute.getUdpProtocol()));
            request.setEvenPort(new STUNEvenPortAttribute(false));
            request.setUsername(new STUNUsernameAttribute(allocateArgs.getUsername()));

            boolean addRealm = false;

            if (!Strings.isNullOrEmpty(nextRealm))
            {
                addRealm = true;
                request.setRealm(new STUNRealmAttribute(nextRealm));
            }

            boolean addNonce = false;

            if (!Strings.isNullOrEmpty(nextNonce))
            {
                addNonce = true;
                request.setNonce(new STUNNonceAttribute(nextNonce));
            }

            // Long-term credentials can only be used once both a realm and a nonce are known,
            // usually from an unauthorized error on the first attempt. Requests before that go
            // without message integrity.
            if (addRealm && addNonce)
            {
                request.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey(allocateArgs.getUsername(), nextRealm, allocateArgs.getPassword())));
            }

            ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, allocateArgs.getServerAddress());
            sendRequestArgs.setAttempt(attempt);
            // Seven attempts per server; after that, the failure handler moves on to the next
            // server.
            sendRequestArgs.setMaxAttempts(7);
            {
                ICEMediaStream _this = this;
                sendRequestArgs.setOnSuccess(new ConsumerChain<ICESendRequestSuccessArgs>() {
                    public void invoke(ICESendRequestSuccessArgs param0) {
                        try {
                            _this.serverAllocateSuccess(param0);
                        }
                        catch (Exception e) {
                            // An exception while processing the response is reported as an
                            // allocation failure and completes this allocation.
                            LogDispatcher.error("Could not process TURN allocate response.", e);
                            _this.raiseServerAllocateFailure(allocateArgs, e);
                            _this.raiseServerAllocateComplete(allocateArgs);
                        }
                    }
                });
            }
            {
                ICEMediaStream _this = this;
                sendRequestArgs.setOnFailure(new ConsumerChain<ICESendRequestFailureArgs>() {
                    public void invoke(ICESendRequestFailureArgs param0) {
                        try {
                            _this.serverAllocateFailure(param0);
                        }
                        catch (Exception e) {
                        }
                    }
                });
            }
            // The args travel with the request so that retries and next-server steps keep using
            // the same args object and its index.
            sendRequestArgs.setDynamicValue(_serverAllocateArgsKey, allocateArgs);
            allocateArgs.getHostCandidate().getMessageBroker().sendRequest(sendRequestArgs);
        }
        else
        {
            serverAllocateNext(allocateArgs);
        }
    }

    /**
     * Starting point for each server: attempt 0, no nonce, and the realm configured for that
     * server. Nothing is sent once the stream is completed.
     */
    private void serverAllocate(ICEServerAllocateArgs allocateArgs) throws Exception {
        if (!getCompleted())
        {
            serverAllocate(allocateArgs, 0, null, allocateArgs.getRealm());
        }
    }

    /**
     * Decides what follows a failed allocate request. After max attempts it gives up on this
     * server. On an allocation mismatch for a single-component stream it replaces the host
     * candidate. It retries the same server for stale nonce, alternate server, server error and
     * unauthorized responses, and moves on for anything else. Failure and complete events are
     * raised only when no server is left.
     */
    private void serverAllocateFailure(ICESendRequestFailureArgs failureArgs) throws Exception {
        ICEServerAllocateArgs allocateArgs = (ICEServerAllocateArgs)failureArgs.getDynamicValue(_serverAllocateArgsKey);

        // The stash is cleared once read, so a retry attaches the args afresh.
        failureArgs.unsetDynamicValue(_serverAllocateArgsKey);

        // After completion, failures are dropped without any event.
        if (!getCompleted())
        {
            if (failureArgs.getAttempt() >= failureArgs.getMaxAttempts())
            {
                final String exceptionMessage = Strings.format("TURN allocate request to {0} from {1} failed after several attempts. {2}", allocateArgs.getServerAddress().toString(), allocateArgs.getHostCandidate().getIPAddress(), failureArgs.getException().getMessage());

                LogDispatcher.warn(exceptionMessage);

                if (!serverAllocateNext(allocateArgs))
                {
                    raiseServerAllocateFailure(allocateArgs, new Exception(exceptionMessage, failureArgs.getException()));
                    raiseServerAllocateComplete(allocateArgs);
                }
            }
            else
            {
                // By default a retry repeats the nonce and realm the failed request carried.
                String nextNonce = null;
                STUNNonceAttribute nonceAttr = failureArgs.getRequest().getNonce();

                if (nonceAttr != null)
                {
                    nextNonce = nonceAttr.getValue();
                }

                String nextRealm = null;
                STUNRealmAttribute realmAttr = failureArgs.getRequest().getRealm();

                if (realmAttr != null)
                {
                    nextRealm = realmAttr.getValue();
                }

                boolean staleNonce = failureArgs.getException() instanceof STUNStaleNonceException;
                boolean tryAlternate = failureArgs.getException() instanceof STUNTryAlternateException;
                boolean serverError = failureArgs.getException() instanceof STUNServerErrorException;
                boolean unauthorized = failureArgs.getException() instanceof STUNUnauthorizedException;

                StreamProtocol protocol = getProtocol();
                // Mismatch on a single-component stream: a fresh host candidate is gathered on the
                // same address, mask and adapter speed. It keeps the old candidate's local
                // preference, and startHostCandidates adds it and runs its own bind and allocate.
                if (failureArgs.getException() instanceof STUNAllocationMismatchException && (getMultiplexRtpRtcp() || (protocol == null ? protocol == StreamProtocol.Sctp : protocol.equals(StreamProtocol.Sctp))))
                {
                    // Single-component stream: gather a new host candidate and start it in place of this one.
                    ICEUdpHostCandidate hostCandidate = allocateArgs.getHostCandidate();
                    ICEUdpHostCandidate[] newHostCandidates = gatherHostCandidates(new ICELocalAddress(hostCandidate.getIPAddress(), hostCandidate.getMask(), hostCandidate.getAdapterSpeed()));

                    final String exceptionMessage = Strings.format("TURN allocate request to {0} from {1} failed: Allocation mismatch detected.", allocateArgs.getServerAddress().toString(), allocateArgs.getHostCandidate().getIPAddress());

                    // Gathering yields one candidate for single-component streams, so any other
                    // count is only logged and no replacement is started.
                    if (ArrayHelper.length(newHostCandidates) != 1)
                    {
                        LogDispatcher.error(exceptionMessage);
                    }
                    else
                    {
                        LogDispatcher.debug("{0} Trying again with a new host candidate...", new String[] { exceptionMessage });

                        newHostCandidates[0].setLocalPreference(hostCandidate.getLocalPreference());
                        startHostCandidates(newHostCandidates);
                    }

                    // This allocate request still advances to the next server, independently of
                    // the replacement candidate.
                    if (!serverAllocateNext(allocateArgs))
                    {
                        raiseServerAllocateFailure(allocateArgs, new Exception(exceptionMessage));
                        raiseServerAllocateComplete(allocateArgs);
                    }
                }
                else if (staleNonce || tryAlternate || serverError || unauthorized)
                {
                    int attempt = failureArgs.getAttempt();

                    if (staleNonce)
                    {
                        STUNStaleNonceException staleNonceException = (STUNStaleNonceException)failureArgs.getException();

                        if (staleNonceException.getNonce() != null)
                        {
                            nextNonce = staleNonceException.getNonce().getValue();
                        }

                        if (staleNonceException.getRealm() != null)
                        {
                            nextRealm = staleNonceException.getRealm().getValue();
                        }
                    }
                    else if (tryAlternate)
                    {
                        STUNTryAlternateException tryAlternateException = (STUNTryAlternateException)failureArgs.getException();
                        // The alternate replaces the current entry in the args' server list, so
                        // the retry goes to it.
                        allocateArgs.getServerAddresses()[allocateArgs.getIndex()] = new TransportAddress(tryAlternateException.getAlternateServer().getIPAddress(), tryAlternateException.getAlternateServer().getPort());
                    }
                    else if (unauthorized)
                    {
                        STUNUnauthorizedException unauthorizedException = (STUNUnauthorizedException)failureArgs.getException();

                        if (unauthorizedException.getNonce() != null)
                        {
                            nextNonce = unauthorizedException.getNonce().getValue();
                        }

                        if (unauthorizedException.getRealm() != null)
                        {
                            nextRealm = unauthorizedException.getRealm().getValue();
                        }
                    }

                    // Every retryable error counts toward the seven-attempt limit, so a server
                    // that keeps answering with these errors is eventually abandoned.
                    attempt++;

                    // Pauses with sleep(20) before sending the retry.
                    LoopThread.sleep(20);

                    serverAllocate(allocateArgs, attempt, nextNonce, nextRealm);
                }
                else
                {
                    // A mismatch on a two-component stream lands here and is handled like any
                    // other failure, with an extra trace line.
                    if (failureArgs.getException() instanceof STUNAllocationMismatchException)
                    {
                        if (LogDispatcher.isTraceEnabled())
                        {
                            LogDispatcher.trace("Allocation mismatch originating from {0} for {1} stream. {2}", new String[] { allocateArgs.getHostCandidate().toString(), getSdpMediaType(), failureArgs.getException().getMessage() });
                        }
                    }

                    final String exceptionMessage = Strings.format("TURN allocate request to {0} from {1} failed: {2}", allocateArgs.getServerAddress().toString(), allocateArgs.getHostCandidate().getIPAddress(), failureArgs.getException().getMessage());

                    LogDispatcher.error(exceptionMessage);

                    if (!serverAllocateNext(allocateArgs))
                    {
                        raiseServerAllocateFailure(allocateArgs, new Exception(exceptionMessage, failureArgs.getException()));
                        raiseServerAllocateComplete(allocateArgs);
                    }
                }
            }
        }
    }

    /**
     * Moves to the next server address and restarts allocation there. It returns false when the
     * list is exhausted, so the caller raises failure and completion. Example with two servers: a
     * failure at index 0 moves to index 1; a failure there returns false.
     */
    private boolean serverAllocateNext(ICEServerAllocateArgs allocateArgs) throws Exception {
        int index = allocateArgs.getIndex() + 1;

        if (index >= ArrayHelper.length(allocateArgs.getServerAddresses()))
        {
            return false;
        }
        else
        {
            allocateArgs.setIndex(index);
            serverAllocate(allocateArgs);
            return true;
        }
    }

    /**
     * Handles a TURN allocate success: it checks where the response came from, then builds the
     * server-reflexive and relayed candidates from the response and raises success followed by
     * complete.
     */
    private void serverAllocateSuccess(ICESendRequestSuccessArgs successArgs) throws Exception {
        ICEServerAllocateArgs allocateArgs = (ICEServerAllocateArgs)successArgs.getDynamicValue(_serverAllocateArgsKey);
        successArgs.unsetDynamicValue(_serverAllocateArgsKey);

        if (successArgs.getDiscardedPacketCount() > 0 && LogDispatcher.isTraceEnabled())
        {
            LogDispatcher.trace("{0} packets discarded while allocating for {1} stream.", new String[] { IntegerStrings.integerToString(Integer.valueOf(successArgs.getDiscardedPacketCount())), getSdpMediaType() });
        }

        // A response from an address other than the targeted server is rejected and treated like a
        // failure for this server.
        if (!successArgs.getRemoteAddress().equals(allocateArgs.getServerAddress()))
        {
            final String exceptionMessage = Strings.format("TURN allocate response source {0} does not match targeted endpoint {1}.", successArgs.getRemoteAddress().toString(), allocateArgs.getServerAddress().toString());

            LogDispatcher.error(exceptionMessage);

            if (!serverAllocateNext(allocateArgs))
            {
                raiseServerAllocateFailure(allocateArgs, new Exception(exceptionMessage));
                raiseServerAllocateComplete(allocateArgs);
            }
        }
        else
        {
            STUNNonceAttribute nonceAttr = successArgs.getRequest().getNonce();
            STUNRealmAttribute realmAttr = successArgs.getRequest().getRealm();

            STUNLifetimeAttribute lifetimeAttr = successArgs.getResponse().getLifetime();
            ICEUdpHostCandidate baseCandidate = allocateArgs.getHostCandidate();
            STUNXorMappedAddressAttribute serverReflexiveAttr = successArgs.getResponse().getXorMappedAddress();
            STUNXorRelayedAddressAttribute relayedAttr = successArgs.getResponse().getXorRelayedAddress();

            // A wildcard relayed address is replaced by the server's own IP address.
            if (TransportAddress.isAny(relayedAttr.getIPAddress()))
            {
                relayedAttr.setIPAddress(allocateArgs.getServerAddress().getIPAddress());
            }

            ICEUdpServerReflexiveCandidate serverReflexiveCandidate = new ICEUdpServerReflexiveCandidate(serverReflexiveAttr.getIPAddress(), serverReflexiveAttr.getPort(), baseCandidate.getComponentId(), baseCandidate.getSdpMediaType(), baseCandidate.getMediaStreamIndex(), baseCandidate, allocateArgs.getServerAddress());
            // The relayed candidate carries the reflexive address, the server, the lifetime and
            // the credentials. It also keeps the realm and nonce of the request that succeeded,
            // falling back to the configured realm and an empty nonce.
            ICEUdpRelayedCandidate relayedCandidate = new ICEUdpRelayedCandidate(relayedAttr.getIPAddress(), relayedAttr.getPort(), baseCandidate.getComponentId(), baseCandidate.getSdpMediaType(), baseCandidate.getMediaStreamIndex(), baseCandidate, new TransportAddress(serverReflexiveAttr.getIPAddress(), serverReflexiveAttr.getPort()), allocateArgs.getServerAddress(), lifetimeAttr.getLifetime(), allocateArgs.getUsername(), (realmAttr == null ? allocateArgs.getRealm() : realmAttr.getValue()), allocateArgs.getPassword(), (nonceAttr == null ? Strings.EMPTY : nonceAttr.getValue()));

            // Success is followed by complete, as on the failure path.
            raiseServerAllocateSuccess(allocateArgs, serverReflexiveCandidate, relayedCandidate);
            raiseServerAllocateComplete(allocateArgs);
        }
    }

    /**
     * Nothing is sent once the stream is completed.
     */
    private void serverBind(ICEServerBindArgs bindArgs) throws Exception {
        if (!getCompleted())
        {
            serverBind(bindArgs, 0, null);
        }
    }

    /**
     * Sends one STUN binding request for the host candidate to the current server, with the nonce
     * if one is known, allowing up to seven attempts. Unlike allocate, it carries no credentials.
     */
    private void serverBind(ICEServerBindArgs bindArgs, int attempt, String nextNonce) throws Exception {
        STUNBindingRequest request = new STUNBindingRequest();

        if (!Strings.isNullOrEmpty(nextNonce))
        {
            request.setNonce(new STUNNonceAttribute(nextNonce));
        }

        ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, bindArgs.getServerAddress());
        sendRequestArgs.setAttempt(attempt);
        sendRequestArgs.setMaxAttempts(7);
        {
            ICEMediaStream _this = this;
            sendRequestArgs.setOnSuccess(new ConsumerChain<ICESendRequestSuccessArgs>() {
                public void invoke(ICESendRequestSuccessArgs param0) {
                    try {
                        _this.serverBindSuccess(param0);
                    }
                    catch (Exception e) {
                    }
                }
            });
        }
        {
            ICEMediaStream _this = this;
            sendRequestArgs.setOnFailure(new ConsumerChain<ICESendRequestFailureArgs>() {
                public void invoke(ICESendRequestFailureArgs param0) {
                    try {
                        _this.serverBindFailure(param0);
                    }
                    catch (Exception e) {
                    }
                }
            });
        }
        // The args travel with the request, as for allocate, so the handlers can recover them.
        sendRequestArgs.setDynamicValue(_serverBindArgsKey, bindArgs);
        bindArgs.getHostCandidate().getMessageBroker().sendRequest(sendRequestArgs);
    }

    /**
     * Mirrors serverAllocateFailure for STUN binding, without the credential and mismatch
     * handling: retry the same server, move to the next one, or raise failure and complete.
     */
    private void serverBindFailure(ICESendRequestFailureArgs failureArgs) throws Exception {
        ICEServerBindArgs bindArgs = (ICEServerBindArgs)failureArgs.getDynamicValue(_serverBindArgsKey);

        failureArgs.unsetDynamicValue(_serverBindArgsKey);

        if (!getCompleted())
        {
            if (failureArgs.getAttempt() >= failureArgs.getMaxAttempts())
            {
                final String exceptionMessage = Strings.format("STUN bind request to {0} from {1} failed after several attempts. {2}", bindArgs.getServerAddress().toString(), bindArgs.getHostCandidate().getIPAddress(), failureArgs.getException().getMessage());

                LogDispatcher.warn(exceptionMessage);

                if (!serverBindNext(bindArgs))
                {
                    raiseServerBindFailure(bindArgs, new Exception(exceptionMessage, failureArgs.getException()));
                    raiseServerBindComplete(bindArgs);
                }
            }
            else
            {
                String nextNonce = null;
                STUNNonceAttribute nonceAttr = failureArgs.getRequest().getNonce();

                if (nonceAttr != null)
                {
                    nextNonce = nonceAttr.getValue();
                }

                boolean staleNonce = failureArgs.getException() instanceof STUNStaleNonceException;
                boolean tryAlternate = failureArgs.getException() instanceof STUNTryAlternateException;
                boolean serverError = failureArgs.getException() instanceof STUNServerErrorException;

                // Retryable errors resend to the same server. Only a server error raises the
                // attempt number; a stale nonce or alternate server retries at the current
                // attempt.
                if (staleNonce || tryAlternate || serverError)
                {
                    int attempt = failureArgs.getAttempt();

                    if (staleNonce)
                    {
                        STUNStaleNonceException staleNonceException = (STUNStaleNonceException)failureArgs.getException();
                        nextNonce = staleNonceException.getNonce().getValue();
                    }
                    else if (tryAlternate)
                    {
                        STUNTryAlternateException tryAlternateException = (STUNTryAlternateException)failureArgs.getException();
                        // The alternate replaces the current entry of the args' server list, so
                        // the retry goes to it.
                        bindArgs.getServerAddresses()[bindArgs.getIndex()] = new TransportAddress(tryAlternateException.getAlternateServer().getIPAddress(), tryAlternateException.getAlternateServer().getPort());
                    }
                    else
                    {
                        attempt++;
                    }

                    LoopThread.sleep(20);

                    serverBind(bindArgs, attempt, nextNonce);
                }
                else
                {
                    final String exceptionMessage = Strings.format("STUN bind request to {0} from {1} failed: {2}", bindArgs.getServerAddress().toString(), bindArgs.getHostCandidate().getIPAddress(), failureArgs.getException().getMessage());

                    LogDispatcher.error(exceptionMessage);

                    if (!serverBindNext(bindArgs))
                    {
                        raiseServerBindFailure(bindArgs, new Exception(exceptionMessage, failureArgs.getException()));
                        raiseServerBindComplete(bindArgs);
                    }
                }
            }
        }
    }

    /**
     * Same walk over the server addresses as serverAllocateNext, returning false once none is
     * left.
     */
    private boolean serverBindNext(ICEServerBindArgs bindArgs) throws Exception {
        int index = bindArgs.getIndex() + 1;

        if (index >= ArrayHelper.length(bindArgs.getServerAddresses()))
        {
            return false;
        }
        else
        {
            bindArgs.setIndex(index);
            serverBind(bindArgs);
            return true;
        }
    }

    /**
     * Handles a STUN bind success: it checks the response source, reads the mapped address and
     * raises success followed by complete.
     */
    private void serverBindSuccess(ICESendRequestSuccessArgs successArgs) throws Exception {
        ICEServerBindArgs bindArgs = (ICEServerBindArgs)successArgs.getDynamicValue(_serverBindArgsKey);

        successArgs.unsetDynamicValue(_serverBindArgsKey);

        if (successArgs.getDiscardedPacketCount() > 0 && LogDispatcher.isTraceEnabled())
        {
            LogDispatcher.trace("{0} packets discarded while binding for {1} stream.", new String[] { IntegerStrings.integerToString(Integer.valueOf(successArgs.getDiscardedPacketCount())), getSdpMediaType() });
        }

        if (!successArgs.getRemoteAddress().equals(bindArgs.getServerAddress()))
        {
            final String exceptionMessage = Strings.format("STUN bind response source {0} does not match targeted endpoint {1}.", successArgs.getRemoteAddress().toString(), bindArgs.getServerAddress().toString());

            LogDispatcher.error(exceptionMessage);

            if (!serverBindNext(bindArgs))
            {
                raiseServerBindFailure(bindArgs, new Exception(exceptionMessage));
                raiseServerBindComplete(bindArgs);
            }
        }
        else
        {
            String address = null;
            int port = 0;

            ICEUdpHostCandidate baseCandidate = bindArgs.getHostCandidate();
            STUNXorMappedAddressAttribute xorMappedAttr = successArgs.getResponse().getXorMappedAddress();

            // XOR-MAPPED-ADDRESS is preferred and MAPPED-ADDRESS is the fallback. With neither,
            // the candidate is still built, with a null address and port 0.
            if (xorMappedAttr != null)
            {
                address = xorMappedAttr.getIPAddress();
                port = xorMappedAttr.getPort();
            }
            else
            {
                STUNMappedAddressAttribute mappedAttr = successArgs.getResponse().getMappedAddress();

                if (mappedAttr != null)
                {
                    address = mappedAttr.getIPAddress();
                    port = mappedAttr.getPort();
                }
            }

            // The candidate's base is the host candidate, and its component, media type and stream
            // index come from it.
            ICEUdpServerReflexiveCandidate serverReflexiveCandidate = new ICEUdpServerReflexiveCandidate(address, port, baseCandidate.getComponentId(), baseCandidate.getSdpMediaType(), baseCandidate.getMediaStreamIndex(), baseCandidate, bindArgs.getServerAddress());

            raiseServerBindSuccess(bindArgs, serverReflexiveCandidate);
            raiseServerBindComplete(bindArgs);
        }
    }

    void setCname(String value)
    {
        // Like most setters here, it pushes the change to every component at once through
        // updateComponentProps.
        __cname = value;
        updateComponentProps();
    }

    private String __cname;

    /**
     * Marks the stream and all of its components as completed.
     */
    public void setCompleted()
    {
        // Components are marked first, then the stream flag that stops new STUN and TURN rounds.
        for (final ICEComponent component : getComponents())
        {
            component.setCompleted();
        }

        setCompleted(true);
    }

    private void setCompleted(boolean value)
    {
        _completed = value;
    }

    /**
     * Initializes callbacks for a collection of stream components.
     *
     * @param components The components to be initialized.
     */
    public void setComponentCallbacks(ICEComponent[] components)
    {
        // A null array is ignored.
        if (components != null)
        {
            for (ICEComponent component : components)
            {
                setComponentCallbacks(component);
            }
        }
    }

    /**
     * Initializes callbacks for all of a stream's components.
     */
    public void setComponentCallbacks()
    {
        setComponentCallbacks(getComponents());
    }

    /**
     * Routes each component event to the matching process method of this stream, which then calls
     * the stream-level handler. Each wrapper catches and drops exceptions, so a failing handler
     * does not propagate into the component. setCandidateCallbacks runs last, after the
     * component's own handlers are in place.
     */
    private void setComponentCallbacks(ICEComponent component)
    {
        {
            final ICEMediaStream _this = this;
            component.setOnRelayFailure(new MulticastAction() {
                public void invoke() {
                    try {
                        _this.processRelayFailure();
                    }
                    catch (Exception e) {
                    }
                }
            });
        }
        {
            final ICEMediaStream _this = this;
            component.setOnDeadComponent(new MulticastAction() {
                public void invoke() {
                    try {
                        _this.processDeadComponent();
                    }
                    catch (Exception e) {
                    }
                }
            });
        }
        {
            final ICEMediaStream _this = this;
            component.setOnSTUNMessage(new BiConsumerDataSend<STUNMessage, ICECandidate, TransportAddress>() {
                public void invoke(STUNMessage param0, ICECandidate param1, TransportAddress param2) {
                    try {
                        _this.processSTUNMessage(param0, param1, param2);
                    }
                    catch (Exception e) {
                    }
                }
            });
        }
        {
            final ICEMediaStream _this = this;
            component.setOnRTCPPackets(new BiConsumerDataSend<RTCPPacket[], ICECandidate, TransportAddress>() {
                public void invoke(RTCPPacket[] param0, ICECandidate param1, TransportAddress param2) {
                    try {
                        _this.processRTCPPackets(param0, param1, param2);
                    }
                    catch (Exception e) {
                    }
                }
            });
        }
        {
            final ICEMediaStream _this = this;
            component.setOnRTPPacket(new BiConsumerDataSend<RTPPacket, ICECandidate, TransportAddress>() {
                public void invoke(RTPPacket param0, ICECandidate param1, TransportAddress param2) {
                    try {
                        _this.processRTPPacket(param0, param1, param2);
                    }
                    catch (Exception e) {
                    }
                }
            });
        }
        {
            final ICEMediaStream _this = this;
            component.setOnSCTPMessage(new BiCallback<SCTPMessage, Integer>() {
                public void invoke(SCTPMessage param0, Integer param1) {
                    try {
                        _this.processSCTPMessage(param0, param1);
                    }
                    catch (Exception e) {
                    }
                }
            });
        }
        {
            final ICEMediaStream _this = this;
            component.setOnDTLSEncryptionMode(new ConsumerChain<EncryptionMode>() {
                public void invoke(EncryptionMode param0) {
                    try {
                        _this.processDTLSEncryptionMode(param0);
                    }
                    catch (Exception e) {
                    }
                }
            });
        }
        {
            final ICEMediaStream _this = this;
            component.setOnDTLSFinished(new MulticastAction() {
                public void invoke() {
                    try {
                        _this.processDTLSFinished();
                    }
                    catch (Exception e) {
                    }
                }
            });
        }
        {
            final ICEMediaStream _this = this;
            component.setOnSCTPFinished(new MulticastAction() {
                public void invoke() {
                    try {
                        _this.processSCTPFinished();
                    }
                    catch (Exception e) {
                    }
                }
            });
        }

        component.setCandidateCallbacks();
    }

    private void setComponents(ICEComponent[] value)
    {
        _components = value;
    }

    /**
     * Keeps the caller's list object itself, so later changes through this stream act on that
     * list.
     */
    private void setCryptoAttributes(ArrayList<SDPCryptoAttribute> value)
    {
        __cryptoAttributes = value;
    }

    private void setDirection(Direction value)
    {
        _direction = value;
    }

    void setDisableAutomaticReports(boolean value)
    {
        _disableAutomaticReports = value;
    }

    /**
     * Sets a value indicating whether the stream is disabled. This is used to disable streams in incoming offers for which the user's application is not willing or capable to accept the remote party's offered stream.
     *
     * @param value {@code true} if the stream is disabled; otherwise, {@code false}.
     */
    public void setDisabled(boolean value)
    {
        _disabled = value;
    }

    void setDisableKeepAliveThread(boolean value)
    {
        __disableKeepAliveThread = value;
        updateComponentProps();
    }

    void setDtlsCertificate(Certificate value)
    {
        _dtlsCertificate = value;
    }

    private void setDtlsLocalFingerprint(String value)
    {
        __dtlsLocalFingerprint = value;
        updateComponentProps();
    }

    private void setDtlsLocalFingerprintAlgorithm(String value)
    {
        __dtlsLocalFingerprintAlgorithm = value;
        updateComponentProps();
    }

    private void setDtlsRemoteFingerprint(String value)
    {
        __dtlsRemoteFingerprint = value;
        updateComponentProps();
    }

    private void setDtlsRemoteFingerprintAlgorithm(String value)
    {
        __dtlsRemoteFingerprintAlgorithm = value;
        updateComponentProps();
    }

    private void setEncryptionRole(EncryptionRole value)
    {
        _encryptionRole = value;
    }

    private void setFingerprintAttribute(SDPFingerprintAttribute value)
    {
        // A null fingerprint turns the DTLS offer off. Otherwise the hash name and fingerprint
        // fill the fields getFingerprintAttribute reads.
        if (value == null)
        {
            setOfferDtls(false);
        }
        else
        {
            setDtlsLocalFingerprint(value.getFingerprint());
            setDtlsLocalFingerprintAlgorithm(value.getHashFunction());
        }
    }

    private void setIndex(int value)
    {
        __index = value;
        updateComponentProps();
    }

    private void setMultiplexRtpRtcp(boolean value)
    {
        _multiplexRtpRtcp = value;
    }

    private void setOfferDtls(boolean value)
    {
        _offerDtls = value;
    }

    void setPassword(String value)
    {
        __password = value;
        updateComponentProps();
    }

    void setPeerCname(String value)
    {
        __peerCname = value;
        updateComponentProps();
    }

    void setPeerPassword(String value)
    {
        __peerPassword = value;
        updateComponentProps();
    }

    void setPeerUsername(String value)
    {
        __peerUsername = value;
        updateComponentProps();
    }

    private void setProtocol(StreamProtocol value)
    {
        __protocol = value;
        updateComponentProps();
    }

    /**
     * Sets the fingerprint attribute for the peer.
     *
     * @param fingerprintAttribute The fingerprint attribute for the peer.
     */
    public void setRemoteFingerprintAttribute(SDPFingerprintAttribute fingerprintAttribute)
    {
        // A null peer fingerprint turns DTLS use off. Otherwise its values are pushed to the
        // components as the remote fingerprint.
        if (fingerprintAttribute == null)
        {
            setUseDtls(false);
        }
        else
        {
            setDtlsRemoteFingerprint(fingerprintAttribute.getFingerprint());
            setDtlsRemoteFingerprintAlgorithm(fingerprintAttribute.getHashFunction());
        }
    }

    void setRole(ICEAgentRole value)
    {
        __role = value;
        updateComponentProps();
    }

    private void setRtpMode(RtpMode value)
    {
        _rtpMode = value;
    }

    private void setSctpChannelCount(int value)
    {
        __sctpChannelCount = value;
        updateComponentProps();
    }

    private void setSctpMaxMessageSize(long value)
    {
        __sctpMaxMessageSize = value;
        updateComponentProps();
    }

    private void setSctpPort(int value)
    {
        __sctpPort = value;
        updateComponentProps();
    }

    private void setSctpProtocol(String value)
    {
        __sctpProtocol = value;
        updateComponentProps();
    }

    private void setSdpMediaType(String value)
    {
        __sdpMediaType = value;
        updateComponentProps();
    }

    private void setServerAddresses(TransportAddress[] value)
    {
        _serverAddresses = value;
    }

    void setSuppressPrivateCandidates(boolean value)
    {
        __suppressPrivateCandidates = value;

        updateComponentProps();
    }

    void setSuppressPublicCandidates(boolean value)
    {
        __suppressPublicCandidates = value;

        updateComponentProps();
    }

    void setSuppressRelayCandidates(boolean value)
    {
        __suppressRelayCandidates = value;

        updateComponentProps();
    }

    private void setSynchronizationSource(long value)
    {
        _synchronizationSource = value;
    }

    void setTieBreaker(long value)
    {
        __tieBreaker = value;
        updateComponentProps();
    }

    private void setUseDtls(boolean value)
    {
        __useDtls = value;
        updateComponentProps();
    }

    void setUsername(String value)
    {
        __username = value;
        updateComponentProps();
    }

    /**
     * Publishes host candidates in three passes over the array: first every candidate is added to
     * its component, then all are announced, then each starts listening and begins its STUN bind
     * and TURN allocate. Finishing the first two passes before any broker listens means every host
     * candidate is in place when the first server answer arrives and its redundancy check runs.
     */
    private void startHostCandidates(ICEUdpHostCandidate[] hostCandidates) throws Exception {
        {
            ICEUdpHostCandidate[] a = hostCandidates;
            int a_l = a.length;
            for (int a_i = 0; a_i < a_l; a_i++) {
                ICEUdpHostCandidate candidate = a[a_i];
                fetchComponentById(candidate.getComponentId()).addCandidate(candidate, getRole());
            }
        }

        {
            ICEUdpHostCandidate[] a = hostCandidates;
            int a_l = a.length;
            for (int a_i = 0; a_i < a_l; a_i++) {
                ICEUdpHostCandidate candidate = a[a_i];
                raiseLocalCandidate(candidate);
            }
        }

        {
            ICEUdpHostCandidate[] a = hostCandidates;
            int a_l = a.length;
            for (int a_i = 0; a_i < a_l; a_i++) {
                ICEUdpHostCandidate candidate = a[a_i];
                candidate.getMessageBroker().startListening();

                // Without server addresses only host candidates are produced.
                if (ArrayHelper.length(getServerAddresses()) > 0)
                {
                    {
                        ICEMediaStream _this = this;
                        // Bind and allocate each get their own args object, and both are started
                        // for the same candidate.
                        ICEServerBindArgs bindArgs = new ICEServerBindArgs(candidate, getServerAddresses());
                        bindArgs.setOnSuccess(new ConsumerChain<ICEServerBindSuccessArgs>() {
                            public void invoke(ICEServerBindSuccessArgs param0) {
                                try {
                                    _this.discoverCandidatesServerBindSuccess(param0);
                                }
                                catch (Exception e) {
                                }
                            }
                        });
                        serverBind(bindArgs);
                    }
                    {
                        ICEMediaStream _this = this;
                        // The TURN credentials are those stored by discoverCandidates; the
                        // replacement candidates started after a mismatch reuse them.
                        ICEServerAllocateArgs allocateArgs = new ICEServerAllocateArgs(candidate, getServerAddresses(), _turnUsernames, _turnRealms, _turnPasswords);
                        allocateArgs.setOnSuccess(new ConsumerChain<ICEServerAllocateSuccessArgs>() {
                            public void invoke(ICEServerAllocateSuccessArgs param0) {
                                try {
                                    _this.discoverCandidatesServerAllocateSuccess(param0);
                                }
                                catch (Exception e) {
                                }
                            }
                        });
                        serverAllocate(allocateArgs);
                    }
                }
            }
        }
    }

    /**
     * Translates an instance of {@link fm.icelink.ICEMediaStream} into an instance of {@link fm.icelink.SDPMediaDescription}.
     *
     * @param mediaStream The media stream to be translated to a media description.
     * @return A new instance of {@link fm.icelink.SDPMediaDescription}.
     */
    public static SDPMediaDescription toSDPMediaDescription(ICEMediaStream mediaStream) throws Exception {
        // Builds an SDP media section for the stream. For SCTP, the m-line uses the DTLS/SCTP
        // transport with the SCTP port as its format. For RTP, it lists the payload types, and the
        // profile depends on the RTP mode and on whether a fingerprint or crypto attribute exists.
        // A disabled stream gets port 0.
        SDPMedia media = null;

        if ((mediaStream.getProtocol() == null ? mediaStream.getProtocol() == StreamProtocol.Sctp : mediaStream.getProtocol().equals(StreamProtocol.Sctp)))
        {
            String sctpTransportProtocol = SDPSctpMedia.getDtlsSctpTransportProtocol();
            // Port 0 when disabled, otherwise 9.
            media = (SDPMedia)new SDPSctpMedia(mediaStream.getSdpMediaType(), mediaStream.getDisabled() ? 0 : 9, sctpTransportProtocol, IntegerStrings.integerToString(mediaStream.getSctpPort()));
        }
        else
        {
            int[] mediaFormatIds = new int[ArrayHelper.length(mediaStream.getMediaFormats())];

            for (int a = 0; a < ArrayHelper.length(mediaStream.getMediaFormats()); a++)
            {
                mediaFormatIds[a] = mediaStream.getMediaFormats()[a].getRtpPayloadType();
            }

            boolean secure = mediaStream.getFingerprintAttribute() != null || ArrayHelper.length(mediaStream.getCryptoAttributes()) > 0;
            String rtpTransportProtocol = SDPRtpAvpMedia.fromRtpMode(mediaStream.getRtpMode(), secure);
            // Port 0 when disabled, otherwise 1.
            media = (SDPMedia)new SDPRtpAvpMedia(mediaStream.getSdpMediaType(), mediaStream.getDisabled() ? 0 : 1, rtpTransportProtocol, mediaFormatIds);
        }

        SDPMediaDescription mediaDescription = new SDPMediaDescription(media);

        if ((mediaStream.getProtocol() == null ? mediaStream.getProtocol() == StreamProtocol.Rtp : mediaStream.getProtocol().equals(StreamProtocol.Rtp)))
        {
            // RTP descriptions carry an rtcp attribute with port 1 and the wildcard address.
            SDPRtcpAttribute rtcpPortAttribute = new SDPRtcpAttribute(1, "0.0.0.0");
            mediaDescription.addMediaAttribute((SDPAttribute)rtcpPortAttribute);
        }

        // The connection data uses the wildcard address.
        SDPConnectionData connectionData = new SDPConnectionData("0.0.0.0");
        mediaDescription.setConnectionData(connectionData);

        SDPIceUfragAttribute iceUfragAttribute = new SDPIceUfragAttribute(mediaStream.getUsername());
        mediaDescription.addMediaAttribute((SDPAttribute)iceUfragAttribute);

        SDPIcePasswordAttribute icePasswordAttribute = new SDPIcePasswordAttribute(mediaStream.getPassword());
        mediaDescription.addMediaAttribute((SDPAttribute)icePasswordAttribute);

        // Direction and rtcp-mux are written only for RTP. A null direction writes no direction
        // attribute.
        if ((mediaStream.getProtocol() == null ? mediaStream.getProtocol() == StreamProtocol.Rtp : mediaStream.getProtocol().equals(StreamProtocol.Rtp)))
        {
            Direction direction = mediaStream.getDirection();
            if ((direction == null ? direction == Direction.SendReceive : direction.equals(Direction.SendReceive)))
            {
                mediaDescription.addMediaAttribute((SDPAttribute)new SDPSendReceiveAttribute());
            }
            else
            {
                direction = mediaStream.getDirection();
                if ((direction == null ? direction == Direction.SendOnly : direction.equals(Direction.SendOnly)))
                {
                    mediaDescription.addMediaAttribute((SDPAttribute)new SDPSendOnlyAttribute());
                }
                else
                {
                    direction = mediaStream.getDirection();
                    if ((direction == null ? direction == Direction.ReceiveOnly : direction.equals(Direction.ReceiveOnly)))
                    {
                        mediaDescription.addMediaAttribute((SDPAttribute)new SDPReceiveOnlyAttribute());
                    }
                    else
                    {
                        direction = mediaStream.getDirection();
                        if ((direction == null ? direction == Direction.Inactive : direction.equals(Direction.Inactive)))
                        {
                            mediaDescription.addMediaAttribute((SDPAttribute)new SDPInactiveAttribute());
                        }
                    }
                }
            }

            if (mediaStream.getMultiplexRtpRtcp())
            {
                SDPRtcpMuxAttribute rtcpMuxAttribute = new SDPRtcpMuxAttribute();
                mediaDescription.addMediaAttribute((SDPAttribute)rtcpMuxAttribute);
            }
        }

        SDPFingerprintAttribute fingerprintAttribute = mediaStream.getFingerprintAttribute();

        // A fingerprint implies DTLS, so a setup attribute follows: actpass for the Default role,
        // active or passive otherwise. A null role writes none.
        if (fingerprintAttribute != null)
        {
            mediaDescription.addMediaAttribute((SDPAttribute)fingerprintAttribute);

            EncryptionRole encryptionRole = mediaStream.getEncryptionRole();
            if ((encryptionRole == null ? encryptionRole == EncryptionRole.Default : encryptionRole.equals(EncryptionRole.Default)))
            {
                SDPSetupAttribute setupAttribute = new SDPSetupAttribute(SDPSetup.getActPass());
                mediaDescription.addMediaAttribute((SDPAttribute)setupAttribute);
            }
            else
            {
                encryptionRole = mediaStream.getEncryptionRole();
                if ((encryptionRole == null ? encryptionRole == EncryptionRole.Active : encryptionRole.equals(EncryptionRole.Active)))
                {
                    SDPSetupAttribute setupAttribute = new SDPSetupAttribute(SDPSetup.getActive());
                    mediaDescription.addMediaAttribute((SDPAttribute)setupAttribute);
                }
                else
                {
                    encryptionRole = mediaStream.getEncryptionRole();
                    if ((encryptionRole == null ? encryptionRole == EncryptionRole.Passive : encryptionRole.equals(EncryptionRole.Passive)))
                    {
                        SDPSetupAttribute setupAttribute = new SDPSetupAttribute(SDPSetup.getPassive());
                        mediaDescription.addMediaAttribute((SDPAttribute)setupAttribute);
                    }
                }
            }
        }
        else
        {
            // SCTP without a fingerprint cannot be described, because the constructor requires
            // DTLS for SCTP.
            if ((mediaStream.getProtocol() == null ? mediaStream.getProtocol() == StreamProtocol.Sctp : mediaStream.getProtocol().equals(StreamProtocol.Sctp)))
            {
                throw new Exception("SCTP streams must have a fingerprint attribute.");
            }
        }

        // Crypto attributes are written only when no fingerprint is present, so a description
        // never carries both.
        if (fingerprintAttribute == null)
        {
            {
                SDPCryptoAttribute[] a = mediaStream.getCryptoAttributes();
                int a_l = a.length;
                for (int a_i = 0; a_i < a_l; a_i++) {
                    SDPCryptoAttribute attribute = a[a_i];
                    mediaDescription.addMediaAttribute((SDPAttribute)attribute);
                }
            }
        }

        if ((mediaStream.getProtocol() == null ? mediaStream.getProtocol() == StreamProtocol.Sctp : mediaStream.getProtocol().equals(StreamProtocol.Sctp)))
        {
            // The sctpmap line carries the stream's SCTP port and protocol, with the fixed value
            // 1024 as its third argument.
            SDPSctpMapAttribute sctpMapAttribute = new SDPSctpMapAttribute(mediaStream.getSctpPort(), mediaStream.getSctpProtocol(), 1024);
            mediaDescription.addMediaAttribute((SDPAttribute)sctpMapAttribute);
        }
        else
        {
            {
                ICEMediaFormat[] a = mediaStream.getMediaFormats();
                int a_l = a.length;
                for (int a_i = 0; a_i < a_l; a_i++) {
                    ICEMediaFormat mediaFormat = a[a_i];
                    SDPRtpMapAttribute rtpMapAttribute = new SDPRtpMapAttribute(mediaFormat.getRtpPayloadType(), mediaFormat.getEncodingName(), mediaFormat.getClockRate(), mediaFormat.getEncodingParameters());
                    mediaDescription.addMediaAttribute((SDPAttribute)rtpMapAttribute);
                }
            }

            // The ssrc line advertises our SSRC with its cname. fromSDPMediaDescription reads this
            // line back at the other end.
            SDPSsrcAttribute ssrcAttribute = new SDPSsrcAttribute(mediaStream.getSynchronizationSource(), "cname", mediaStream.getCname());
            mediaDescription.addMediaAttribute((SDPAttribute)ssrcAttribute);
        }

        return mediaDescription;
    }

    /**
     * Translates an instance of {@link fm.icelink.ICEMediaStream} into an instance of {@link fm.icelink.SDPMediaDescription}.
     *
     * @return A new instance of {@link fm.icelink.SDPMediaDescription}.
     */
    public SDPMediaDescription toSDPMediaDescription() throws Exception {
        return ICEMediaStream.toSDPMediaDescription(this);
    }

    /**
     * Translates several instances of {@link fm.icelink.ICEMediaStream} into instances of {@link fm.icelink.SDPMediaDescription}.
     *
     * @param mediaStreams The media streams to be translated to media descriptions.
     * @return An array of new instances of {@link fm.icelink.SDPMediaDescription}.
     */
    public static SDPMediaDescription[] toSDPMediaDescriptions(ICEMediaStream[] mediaStreams)throws Exception {
        List<SDPMediaDescription> mediaDescriptions = new ArrayList<SDPMediaDescription>();

        {
            ICEMediaStream[] a = mediaStreams;
            int a_l = a.length;
            for (int a_i = 0; a_i < a_l; a_i++) {
                ICEMediaStream mediaStream = a[a_i];
                mediaDescriptions.add(ICEMediaStream.toSDPMediaDescription(mediaStream));
            }
        }

        return (SDPMediaDescription[])mediaDescriptions.toArray(new SDPMediaDescription[0]);
    }

    public String toString()
    {
        // The constructor rejects a null media type, so this is never null for a constructed
        // stream.
        return getSdpMediaType();
    }

    /**
     * Updates all of the stream's components with the stream's current properties.
     */
    public void updateComponentProps()
    {
        updateComponentProps(getComponents());
    }

    /**
     * Copies every component-visible stream setting, then lets the component refresh its
     * candidates with the new values.
     */
    private void updateComponentProps(ICEComponent component)
    {
        component.setRole(getRole());
        component.setUseDtls(getUseDtls());
        component.setMediaStreamIndex(getIndex());
        component.setCname(getCname());
        component.setUsername(getUsername());
        component.setPassword(getPassword());
        component.setTieBreaker(getTieBreaker());
        component.setDisableKeepAliveThread(getDisableKeepAliveThread());
        component.setSdpMediaType(getSdpMediaType());
        component.setDtlsLocalFingerprintAlgorithm(getDtlsLocalFingerprintAlgorithm());
        component.setDtlsLocalFingerprint(getDtlsLocalFingerprint());
        component.setDtlsRemoteFingerprintAlgorithm(getDtlsRemoteFingerprintAlgorithm());
        component.setDtlsRemoteFingerprint(getDtlsRemoteFingerprint());
        component.setProtocol(getProtocol());
        component.setSctpProtocol(getSctpProtocol());
        component.setSctpChannelCount(getSctpChannelCount());
        component.setSctpPort(getSctpPort());
        component.setSctpMaxMessageSize(getSctpMaxMessageSize());
        component.setSuppressPrivateCandidates(getSuppressPrivateCandidates());
        component.setSuppressPublicCandidates(getSuppressPublicCandidates());
        component.setSuppressRelayCandidates(getSuppressRelayCandidates());
        component.updateCandidateProps();
    }

    /**
     * Updates the properties of an array of stream components to be the current property values of the stream that contains them.
     *
     * @param components The components to be updated.
     */
    public void updateComponentProps(ICEComponent[] components)
    {
        // The array is null during construction, which makes the setter calls made before
        // setComponents do nothing.
        if (components != null)
        {
            for (ICEComponent component : components)
            {
                updateComponentProps(component);
            }
        }
    }

    /**
     * Updates DTLS encryption with simple logic to handle active/passive determination.
     *
     * @param shouldBePassive A value that indicates if whether or not the media stream's state is that of a passive DTLS connection.
     */
    public void updateEncryption(boolean shouldBePassive)
    {
        // Only for DTLS streams: fixes the role as passive or active, replacing Default, and
        // pushes it to every component.
        if (getUseDtls())
        {
            if (shouldBePassive)
            {
                setEncryptionRole(EncryptionRole.Passive);
            }
            else
            {
                setEncryptionRole(EncryptionRole.Active);
            }

            {
                ICEComponent[] a = getComponents();
                int a_l = a.length;
                for (int a_i = 0; a_i < a_l; a_i++) {
                    ICEComponent component = a[a_i];
                    component.updateDtls(getEncryptionRole());
                }
            }
        }
    }

    /**
     * A BYE without a source list gets our SSRC.
     */
    private void validateByePacket(RTCPByePacket packet)
    {
        if (packet.getSynchronizationAndContributingSources() == null)
        {
            packet.setSynchronizationAndContributingSources(new long[] { getSynchronizationSource() });
        }
    }

    /**
     * Zero means unset: the sender becomes us and the media source the remote SSRC, which is still
     * -1 if no RTP has been received.
     */
    private void validatePliPacket(RTCPPliPacket packet)
    {
        if (packet.getPacketSenderSynchronizationSource() == 0)
        {
            packet.setPacketSenderSynchronizationSource(getSynchronizationSource());
        }

        if (packet.getMediaSourceSynchronizationSource() == 0)
        {
            packet.setMediaSourceSynchronizationSource(_remoteSynchronizationSource);
        }
    }

    /**
     * Fills each report block from the receive statistics. The sender-report timestamps and the
     * RTP statistics are read under their own locks, one after the other. The expected and
     * received counts read here also become the baseline for the next interval, so each report
     * covers the time since the previous one.
     */
    private void validateReportPacket(RTCPReportPacket packet)
    {
        if (packet.getReportBlocks() != null)
        {
            for (RTCPReportBlock block : packet.getReportBlocks())
            {
                if (block.getSynchronizationSource() == 0)
                {
                    block.setSynchronizationSource(_remoteSynchronizationSource);
                }

                // Fill in information relevant to the remote report.
                if (_maxReceivedPacketIndex > -1)
                {
                    long senderReportNTPTimestamp;
                    long senderReportTicks;

                    synchronized(_receiveRTCPLock)
                    {
                        senderReportNTPTimestamp = _lastSenderReportNTPTimestamp;
                        senderReportTicks = _lastSenderReportTicks;
                    }

                    long clampedMaxReceivedPacketIndex;
                    long expectedPacketCount;
                    long receivedPacketCount;
                    long expectedPacketCountInterval;
                    long receivedPacketCountInterval;
                    long interarrivalJitter;

                    synchronized (_receiveRTPLock)
                    {
                        clampedMaxReceivedPacketIndex = _maxReceivedPacketIndex;
                        // Example: indexes 1000 to 1099 expect 100 packets, and with 95 received
                        // the cumulative loss is 5.
                        expectedPacketCount = _maxReceivedPacketIndex - _minReceivedPacketIndex + 1;
                        receivedPacketCount = _receivedPacketCount;
                        expectedPacketCountInterval = expectedPacketCount - _lastExpectedPacketCount;
                        _lastExpectedPacketCount = expectedPacketCount;
                        receivedPacketCountInterval = receivedPacketCount - _lastReceivedPacketCount;
                        _lastReceivedPacketCount = receivedPacketCount;
                        interarrivalJitter = (long)_receiveJitter;
                    }

                    int cumulativeNumberOfPacketsLost = (int)(expectedPacketCount - receivedPacketCount);
                    int lostPacketCountInterval = (int)(expectedPacketCountInterval - receivedPacketCountInterval);
                    short fractionLost = 0;

                    if (expectedPacketCountInterval != 0 && lostPacketCountInterval > 0)
                    {
                        // Fraction lost is scaled to 256: 10 lost out of 100 expected in the
                        // interval gives (10 << 8) / 100 = 25. A zero or negative interval loss,
                        // as with duplicates, reports 0.
                        fractionLost = (short)((lostPacketCountInterval << 8) / expectedPacketCountInterval);
                    }

                    byte[] ntpTimestampBytes = ByteArrays.longToBytesLE(senderReportNTPTimestamp);
                    // Takes four bytes from offset 2 of the little-endian NTP value, which covers
                    // its middle 32 bits; this is 0 when no sender report has arrived.
                    int lastSenderReportTimestamp = ByteArrays.readIntLE(ntpTimestampBytes, 2);
                    long delaySinceLastSenderReport = 0;

                    // Example: 0.5 s after the sender report is 5,000,000 ticks, times 0.0065536,
                    // about 32768 units of 1/65536 s. It stays 0 when no sender report has
                    // arrived.
                    if (senderReportTicks > 0)
                    {
                        // Ticks to units of 1/65536 second.
                        delaySinceLastSenderReport = (long)((DateUtils.toTicks(DateUtils.now()) - senderReportTicks) * 0.0065536);
                    }

                    // Only fields still at -1 are filled, so values the caller set are kept.
                    if (block.getFractionLost() == -1)
                    {
                        block.setFractionLost(fractionLost);
                    }

                    if (block.getCumulativeNumberOfPacketsLost() == -1)
                    {
                        block.setCumulativeNumberOfPacketsLost(cumulativeNumberOfPacketsLost);
                    }

                    if (block.getExtendedHighestSequenceNumberReceived() == -1)
                    {
                        block.setExtendedHighestSequenceNumberReceived(clampedMaxReceivedPacketIndex);
                    }

                    if (block.getInterarrivalJitter() == -1)
                    {
                        block.setInterarrivalJitter(interarrivalJitter);
                    }

                    if (block.getLastSenderReportTimestamp() == -1)
                    {
                        block.setLastSenderReportTimestamp(lastSenderReportTimestamp);
                    }

                    if (block.getDelaySinceLastSenderReport() == -1)
                    {
                        block.setDelaySinceLastSenderReport(delaySinceLastSenderReport);
                    }
                }
            }
        }
    }

    /**
     * SSRC 0 means unset and is replaced by ours before the blocks are filled.
     */
    private void validateRrPacket(RTCPRrPacket packet)
    {
        if (packet.getSynchronizationSource() == 0)
        {
            packet.setSynchronizationSource(getSynchronizationSource());
        }

        validateReportPacket(packet);
    }

    private void validateSdesPacket(RTCPSdesPacket packet)
    {

    }

    /**
     * Fills unset (zero) sender fields: the SSRC, the NTP time of now, the RTP timestamp for now,
     * and the sent packet and octet counts read under _sentCountsLock.
     */
    private void validateSrPacket(RTCPSrPacket packet)
    {
        Date now = DateUtils.now();
        long sentPacketCount;
        long sentOctetCount;

        synchronized(_sentCountsLock)
        {
            sentPacketCount = _sentPacketCount;
            sentOctetCount = _sentOctetCount;
        }

        if (packet.getSynchronizationSource() == 0)
        {
            packet.setSynchronizationSource(getSynchronizationSource());
        }

        if (packet.getNTPTimestamp() == 0)
        {
            packet.setNTPTimestamp(NetworkTimeProtocol.dateTimeToNTP(now));
        }

        if (packet.getRTPTimestamp() == 0)
        {
            // Extrapolated from the first packet sent. At 8000 Hz (0.0008 per tick), 2 s later is
            // 20,000,000 ticks, giving about the first timestamp + 16000. It stays 0 if nothing
            // was sent.
            long currentRTPTimestamp = sentPacketCount == 0 ? (long)0 : (long)((DateUtils.toTicks(now) - _firstSendTicks) * _sendRTPCyclesPerTick) + _firstSendRTPTimestamp;
            packet.setRTPTimestamp(currentRTPTimestamp);
        }

        if (packet.getPacketCount() == 0)
        {
            packet.setPacketCount(sentPacketCount);
        }

        if (packet.getOctetCount() == 0)
        {
            packet.setOctetCount(sentOctetCount);
        }

        validateReportPacket(packet);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast lets a checked exception leave a method that does not declare it. The
        // RuntimeException return type lets callers write throw sneakyThrow(t), so the compiler
        // sees that path end.
        throw (T) thrown;
    }

}
