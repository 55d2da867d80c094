/*
 * Runs the data-channel handshake and message flow for one SCTP stream on one link. The
 * constructor gives each configured channel an SCTP id. start subscribes to the link's SCTP
 * receive event and, on the DTLS server side, sends an open request on every channel; the other
 * side waits for the peer's requests. receiveMessage routes each incoming message by channel
 * state: Closed answers an open request, Requested accepts the acknowledgement, and Open delivers
 * data to the channel's receive handlers. Data sent while a channel is Closed is buffered per
 * channel and flushed once the channel becomes Open.
 */
package fm.icelink.webrtc;

import fm.icelink.Link;
import fm.icelink.LinkReceiveSCTPArgs;
import fm.icelink.SCTPMessage;
import fm.icelink.SendSCTPArgs;
import fm.icelink.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import app.chat.ArrayHelper;
import app.chat.ConsumerChain;
import app.chat.HashMapUtil;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.Strings;
import app.chat.Utf8Codec;

/**
 * One instance is built per link by ReliableDataStream's link-up handler, which calls start; its
 * link-down handler calls stop.
 */
class ReliableDataManager
{
    /**
     * Channels keyed by the application channel identifier; sendData uses this map to find the
     * internal state for a ReliableDataChannel.
     */
    private HashMap<String, InternalReliableDataChannel> _channelsByGuidMap;
    /**
     * The same internal channel objects keyed by SCTP id as a string, e.g. "3"; everything
     * arriving from the link is looked up here. Both maps hold the same instances, so a state
     * change made through one map is seen through the other.
     */
    private HashMap<String, InternalReliableDataChannel> _channelBySCTPIDMap;
    /**
     * Only SCTP events whose stream index equals this value are handled; events for other streams
     * on the same link are ignored.
     */
    private int _streamIndex;
    private Stream _stream;
    private Link _link;
    private boolean _isDTLSServer;
    /**
     * The handler is kept in a field so start and stop can remove this exact instance from the
     * link.
     */
    private final ConsumerChain<LinkReceiveSCTPArgs> _onReceiveSCTP = new ConsumerChain<LinkReceiveSCTPArgs>() { @Override public void invoke(LinkReceiveSCTPArgs e) { try { ReliableDataManager.this.onLinkReceiveSCTP(e); } catch (Exception ex) { } } };

    private void onLinkReceiveSCTP(LinkReceiveSCTPArgs e)
    {
        try
        {
            if (e.getStreamIndex() != _streamIndex)
                return;

            this.receiveMessage(e);
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not capture remote reliable data frame.", ex);
        }
    }

    /**
     * Moves the channel to Requested and sends a DCEP open message. The channel only becomes Open
     * later, when receiveMessage sees the peer's acknowledgement and calls processChannelOpenAck.
     */
    public void openChannel(final InternalReliableDataChannel channel)
    {
        LogDispatcher.info("IceLink WebRTC: requesting to open channel {0}", new String[] { IntegerStrings.integerToString(channel.getSCTPChannelIndex()) });

        // The state is set before sending, so an acknowledgement handled after the send finds the
        // channel in Requested.
        channel.setState(ReliableChannelState.Requested);

        // The channel's unordered flag reaches the peer only through this channel type in the open
        // message.
        byte channelType = ReliableChannelType.getDataChannelReliable();
        if (channel.getChannelInfo().getUnordered())
        {
            channelType = ReliableChannelType.getDataChannelReliableUnordered();
        }

        WebRTCDCEPDataChannelOpen open = new WebRTCDCEPDataChannelOpen(
            channelType,
            channel.getChannelInfo().getLabel(),
            channel.getChannelInfo().getSubprotocol()
        );

        // The open message itself always goes out ordered with payload type 50, the type
        // receiveMessage parses as a DCEP message.
        this.sendSCTP(open.getBytes(), channel.getSCTPChannelIndex(), false, 50);
    }

    @SuppressWarnings("unchecked")
    public void processChannelOpenAck(WebRTCDCEPDataChannelAck ack, int channelIndex) throws Exception
    {
        InternalReliableDataChannel channel = (InternalReliableDataChannel) HashMapUtil.asMap(_channelBySCTPIDMap).get(IntegerStrings.integerToString(channelIndex));

        if (!Objects.equals(channel.getState(), ReliableChannelState.Requested))
        {
            throw new Exception(Strings.format("Received channel open acknowledgement on channel {0}, but this channel is not in the channel requested state.", IntegerStrings.integerToString(channelIndex)));
        }

        channel.setState(ReliableChannelState.Open);

        for (ReliableMessage message : channel.getOutgoingBuffer())
        {
            this.sendSCTP(message.getPayload(), channelIndex, channel.getChannelInfo().getUnordered(), message.getPPI());
        }

        // Swapping in a new empty list after the flush keeps a later flush from sending the same
        // messages again.
        channel.setOutgoingBuffer(new ArrayList<ReliableMessage>());
    }

    /**
     * Unknown SCTP ids are logged and dropped. In Closed, only payload type 50 is examined and it
     * must carry message type 3; in Requested, only type 50 carrying message type 2 is accepted.
     * Other payload types in those two states are ignored without logging, while an unexpected
     * DCEP message throws. Every exception ends in the outer catch and is logged.
     */
    public void receiveMessage(LinkReceiveSCTPArgs e)
    {
        try
        {
            if (!(_channelBySCTPIDMap.containsKey(IntegerStrings.integerToString(e.getChannelIndex()))))
            {
                LogDispatcher.info("IceLink WebRTC: attempt to communicate on an unassigned channel {0}", new String[] { IntegerStrings.integerToString(e.getChannelIndex()) });
                return;
            }

            final InternalReliableDataChannel channel = (InternalReliableDataChannel) HashMapUtil.asMap(_channelBySCTPIDMap).get(IntegerStrings.integerToString(e.getChannelIndex()));

            if (channel == null)
            {
                throw new Exception(Strings.format("IceLink WebRTC: Channel ID {0} could not be retrieved.", e.getChannelIndex()));
            }

            if (Objects.equals(channel.getState(), ReliableChannelState.Open))
            {
                String stringPayload = null;
                byte[] payload = null;

                // On an Open channel: 56 gives an empty string and 51 the UTF-8 decoded payload,
                // both raised as string events. 57 gives an empty array and 53 the raw payload,
                // both raised as byte events. 50 and any other type throw.
                if (e.getMessage().getPayloadType() == 56)
                {
                    stringPayload = "";
                }
                else if (e.getMessage().getPayloadType() == 51)
                {
                    stringPayload = Utf8Codec.create().decode(e.getMessage().getPayload(), 0, ArrayHelper.length(e.getMessage().getPayload()));
                }
                else if (e.getMessage().getPayloadType() == 57)
                {
                    payload = new byte[0];
                }
                else if (e.getMessage().getPayloadType() == 53)
                {
                    payload = e.getMessage().getPayload();
                }
                else if (e.getMessage().getPayloadType() == 50)
                {
                    throw new Exception("IceLinkWebRTC: received a webrtc dcep message on an open channel. This scenario is not supported.");
                }
                else
                {
                    throw new Exception("IceLinkWebRTC: received a webrtc message of an unknown type.");
                }

                // A non-null stringPayload means one of the two string payload types arrived;
                // every other path that gets here raises a byte event.
                if (stringPayload != null)
                {
                    channel.getChannelInfo().raiseOnReceiveString(_link, stringPayload);
                }
                else
                {
                    channel.getChannelInfo().raiseOnReceiveBytes(_link, payload);
                }
            }
            else if (Objects.equals(channel.getState(), ReliableChannelState.Closed))
            {
                if (e.getMessage().getPayloadType() == 50)
                {
                    WebRTCDCEPMessage message = WebRTCDCEPMessage.parseBytes(e.getMessage().getPayload(), 0);

                    if (message != null && message.getMessageType() == 3)
                    {
                        try
                        {
                            LogDispatcher.info("IceLink WebRTC: received request to open a reliable channel {0}. Responding.", new String[] { IntegerStrings.integerToString(e.getChannelIndex()) });
                            // Failures while answering are logged here, so the outer handler does
                            // not also report them.
                            this.respondToOpenChannelRequest((WebRTCDCEPDataChannelOpen)message, e.getChannelIndex());
                        }
                        catch (Exception ex)
                        {
                            LogDispatcher.error(Strings.format("IceLink WebRTC: could not process incoming channel open request: {0}", ex.getMessage()));
                        }
                    }
                    else
                    {
                        throw new Exception("IceLink WebRTC: received an invalid webrtc message");
                    }
                }
            }
            else if (Objects.equals(channel.getState(), ReliableChannelState.Requested))
            {
                if (e.getMessage().getPayloadType() == 50)
                {
                    WebRTCDCEPMessage message = WebRTCDCEPMessage.parseBytes(e.getMessage().getPayload(), 0);

                    if (message != null && message.getMessageType() == 2)
                    {
                        try
                        {
                            LogDispatcher.info("IceLink WebRTC: remote party acknowledged opening reliable channel {0} for communication.", new String[] { IntegerStrings.integerToString(e.getChannelIndex()) });
                            this.processChannelOpenAck((WebRTCDCEPDataChannelAck)message, e.getChannelIndex());
                        }
                        catch (Exception ex)
                        {
                            LogDispatcher.error(Strings.format("IceLink WebRTC: could not process incoming channel open request: {0}", ex.getMessage()));
                        }
                    }
                    else
                    {
                        throw new Exception("IceLinkWebRTC: received an invalid webrtc message");
                    }
                }
            }
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not process the reliable channel onFrame event.", ex);
        }
    }

    /**
     * Channels are numbered by array position: index 0 gets SCTP id 1, index 1 gets 3, index 2
     * gets 5, and all start Closed. If two channels share an identifier, the identifier map keeps
     * only the later one, while both stay in the SCTP id map.
     */
    public ReliableDataManager(boolean isDTLSServer, Stream stream, int streamIndex, Link link, ReliableDataChannel[] channels)
    {
        _channelsByGuidMap = new HashMap<String, InternalReliableDataChannel>();
        _channelBySCTPIDMap = new HashMap<String, InternalReliableDataChannel>();

        _streamIndex = streamIndex;
        _stream = stream;
        _link = link;
        _isDTLSServer = isDTLSServer;

        for (int i = 0; i < ArrayHelper.length(channels); i++)
        {
            ReliableDataChannel channel = channels[i];

            // local channels use odd SCTP stream ids
            int sctpChannelID = (2 * i) + 1;

            InternalReliableDataChannel internalChannel = new InternalReliableDataChannel(
                sctpChannelID,
                ReliableChannelState.Closed,
                channel
            );

            HashMapUtil.asMap(_channelsByGuidMap).put(channel.getIdentifier(), internalChannel);
            HashMapUtil.asMap(_channelBySCTPIDMap).put(IntegerStrings.integerToString(internalChannel.getSCTPChannelIndex()), internalChannel);
        }
    }

    @SuppressWarnings("unchecked")
    public void respondToOpenChannelRequest(WebRTCDCEPDataChannelOpen open, int channelIndex) throws Exception
    {
        if (!Objects.equals(((InternalReliableDataChannel) HashMapUtil.asMap(_channelBySCTPIDMap).get(IntegerStrings.integerToString(channelIndex))).getState(), ReliableChannelState.Closed))
        {
            throw new Exception(Strings.format("Received channel open request on channel {0}, which is not in closed state. Check channel ownership convention.", IntegerStrings.integerToString(channelIndex)));
        }

        LogDispatcher.info("IceLink WebRTC: opening channel {0} on request", new String[] { IntegerStrings.integerToString(channelIndex) });

        ((InternalReliableDataChannel) HashMapUtil.asMap(_channelBySCTPIDMap).get(IntegerStrings.integerToString(channelIndex))).setState(ReliableChannelState.Open);

        WebRTCDCEPDataChannelAck ack = new WebRTCDCEPDataChannelAck();
        this.sendSCTP(ack.getBytes(), channelIndex, false, 50);

        for (ReliableMessage message : ((InternalReliableDataChannel) HashMapUtil.asMap(_channelBySCTPIDMap).get(IntegerStrings.integerToString(channelIndex))).getOutgoingBuffer())
        {
            this.sendSCTP(message.getPayload(), channelIndex, ((InternalReliableDataChannel) HashMapUtil.asMap(_channelBySCTPIDMap).get(IntegerStrings.integerToString(channelIndex))).getChannelInfo().getUnordered(), message.getPPI());
        }

        ((InternalReliableDataChannel) HashMapUtil.asMap(_channelBySCTPIDMap).get(IntegerStrings.integerToString(channelIndex))).setOutgoingBuffer(new ArrayList<ReliableMessage>());
    }

    /**
     * Sends on Open or Requested channels and queues on any other state. The queue is flushed when
     * the peer's open request is answered or the peer acknowledges our open request.
     */
    @SuppressWarnings("unchecked")
    public void sendData(ReliableDataChannel channel, byte[] payload, long ppi)
    {
        // Only Closed channels queue data. Data sent while the open request is outstanding goes
        // out immediately but is forced to ordered delivery, whatever the channel's flag says.
        boolean unordered = channel.getUnordered();

        if (!Objects.equals(((InternalReliableDataChannel) HashMapUtil.asMap(_channelsByGuidMap).get(channel.getIdentifier())).getState(), ReliableChannelState.Open)
            && !Objects.equals(((InternalReliableDataChannel) HashMapUtil.asMap(_channelsByGuidMap).get(channel.getIdentifier())).getState(), ReliableChannelState.Requested))
        {
            ((InternalReliableDataChannel) HashMapUtil.asMap(_channelsByGuidMap).get(channel.getIdentifier())).getOutgoingBuffer().add(new ReliableMessage(ppi, payload));
        }
        else
        {
            if (Objects.equals(((InternalReliableDataChannel) HashMapUtil.asMap(_channelsByGuidMap).get(channel.getIdentifier())).getState(), ReliableChannelState.Requested))
            {
                unordered = false;
            }

            this.sendSCTP(payload, ((InternalReliableDataChannel) HashMapUtil.asMap(_channelsByGuidMap).get(channel.getIdentifier())).getSCTPChannelIndex(), unordered, ppi);
        }
    }

    /**
     * Wraps the payload in an SCTPMessage tagged with the payload type and ordering flag, and
     * sends it on the given SCTP id of this manager's stream. Send failures are logged, not
     * rethrown, so callers cannot tell whether the send worked.
     */
    void sendSCTP(byte[] payload, int sctpChannelIndex, boolean unordered, long ppi)
    {
        try
        {
            SCTPMessage outgoingMessage = new SCTPMessage(payload);
            outgoingMessage.setPayloadType(ppi);
            outgoingMessage.setUnordered(unordered);

            SendSCTPArgs sendSctpArgs = new SendSCTPArgs(_stream, sctpChannelIndex, outgoingMessage);
            _link.sendSCTP(sendSctpArgs);
        }
        catch (Exception ex)
        {
            LogDispatcher.error("IceLink WebRTC: Could not send data.", ex);
        }
    }

    @SuppressWarnings("unchecked")
    public void start()
    {
        // Removing the handler before adding it keeps a single subscription if start is called
        // more than once.
        _link.removeOnReceiveSCTP(_onReceiveSCTP);
        _link.addOnReceiveSCTP(_onReceiveSCTP);

        // Only the DTLS server side starts the handshake. The other side leaves its channels
        // Closed until the peer's open requests arrive and are answered in
        // respondToOpenChannelRequest.
        if (_isDTLSServer)
        {
            for (Iterator iterator = HashMapUtil.values(_channelBySCTPIDMap).iterator(); iterator.hasNext();)
            {
                InternalReliableDataChannel channel = (InternalReliableDataChannel) iterator.next();
                openChannel(channel);
            }
        }
    }

    public void stop()
    {
        // Unsubscribing ends all receive handling. Channel states and outgoing buffers are left as
        // they are.
        _link.removeOnReceiveSCTP(_onReceiveSCTP);
    }
}
