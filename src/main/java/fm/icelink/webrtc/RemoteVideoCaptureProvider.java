/*
 * Receives video RTP and RTCP from a Link, reorders it, recovers lost packets and decodes it into
 * frames. Each RTP event may first be dropped or delayed according to the drop and delay
 * probabilities. It then passes through a per-payload-type jitter buffer and a sequence check that
 * can request a keyframe by PLI. RED packets go on to the FEC receiver; all others go straight to
 * the matching codec's depacketize and decode. Packets recovered by the FEC receiver re-enter at
 * receivePacket. RTCP reaches the codecs unless the provider is muted and is always queued on the
 * paired render provider.
 */
package fm.icelink.webrtc;

import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.RTCPPacket;
import fm.icelink.RTCPPliPacket;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.ListHelper;
import app.chat.ByteStrings;
import app.chat.DateUtils;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.ConsumerChain;
import app.chat.Strings;

class RemoteVideoCaptureProvider extends VideoCaptureProvider
{
	/*
	 * FIELDS
	 */

	private boolean bypassDecode;
	private VideoCodec[] codecs;
	/**
	 * Suppresses only the PLIs caused by sequence gaps; decoder keyframe requests in receivePacket
	 * still send them.
	 */
	private boolean disablePLI;
	private Link link;
	private Stream negotiatedStream;
	private RemoteVideoRenderProvider renderProvider;
	private VideoStream stream;
	private int streamIndex;

	private int __dropPacketProbability = 0;

	public int getDropPacketProbability()
	{
		return this.__dropPacketProbability;
	}

	public void setDropPacketProbability(final int value)
	{
		// Clamped to 0..100, so 150 stores 100 and -5 stores 0; a value of 0 turns dropping off
		// without calling shouldDropPacket.
		this.__dropPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0);
	}

	private int __delayPacketProbability = 0;

	public int getDelayPacketProbability()
	{
		return this.__delayPacketProbability;
	}

	public void setDelayPacketProbability(final int value)
	{
		// Same 0..100 clamp; at 0, every packet goes straight to receive.
		this.__delayPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0);
	}

	private int __delayPacketMaximum = 0;

	public int getDelayPacketMaximum()
	{
		return this.__delayPacketMaximum;
	}

	public void setDelayPacketMaximum(final int value)
	{
		// Only a lower bound applies, so a negative value stores 0.
		this.__delayPacketMaximum = MathUtil.max(value, 0);
	}

	private HashMap<String, VideoCodec> codecHash = new HashMap<String, VideoCodec>();
	/**
	 * One jitter buffer per codec payload type, each created with that codec's clock rate and the
	 * constructor's minimum and maximum delays.
	 */
	private HashMap<String, RemoteCaptureJitterBuffer> jitterBufferHash = new HashMap<String, RemoteCaptureJitterBuffer>();
	/**
	 * Packets held back by the delay probability, each with the tick at which it may be released;
	 * only onLinkReceiveRTP adds or removes entries.
	 */
	private ArrayList<RemoteCaptureDelayedReceiveArgs> delayedReceives = new ArrayList<RemoteCaptureDelayedReceiveArgs>();
	/**
	 * -1 means no packet has been processed yet, so the first packet reports no missed packets.
	 */
	private int lastSequenceNumber = -1;

	/**
	 * Payload types of the codecs whose encoding names match the RED and ULP FEC names, set in the
	 * constructor; they stay 0 when no codec matches.
	 */
	private int redPayloadType;
	private int fecPayloadType;
	private FecReceiver fecReceiver;

	private ConsumerChain<LinkReceiveRTPArgs> onLinkReceiveRTPEvent;
	private ConsumerChain<LinkReceiveRTCPArgs> onLinkReceiveRTCPEvent;

	/*
	 * METHODS
	 */

	@Override
	public void destroy()
	{
		{
			// Each codec is destroyed in its own try block, so one failure is logged and the rest
			// are still destroyed.
			VideoCodec[] codecs = getCodecs();
			for (VideoCodec codec : codecs)
			{
				LogDispatcher.debug("Destroying video decoder: {0}", new String[] { codec.getKey() });
				try
				{
					codec.destroyInternal();
				}
				catch (Exception ex)
				{
					LogDispatcher.error(Strings.format("Could not destroy video decoder: {0}", codec.getKey()), ex);
				}
			}
		}
	}

	private void fecReceiverCallback(final FecRawPacket fecRawPacket) throws Exception
	{
		// Recovered packets are parsed back into RTP and fed to receivePacket, skipping the jitter
		// buffer and the sequence check; a null parse result is ignored.
		RTPPacket packet = RTPPacket.parseBytes(fecRawPacket.getData(), fecRawPacket.getLength());
		if (packet != null)
			receivePacket(packet);
	}

	public boolean getBypassDecode()
	{
		return this.bypassDecode;
	}

	public VideoCodec[] getCodecs()
	{
		return this.codecs;
	}

	@Override
	public String[] getDeviceNames()
	{
		// The remote peer id serves as the only device name; without a link the list is empty.
		if (getLink() == null)
			return new String[] {};
		return new String[]
		{ getLink().getPeerId() };
	}

	public boolean getDisablePLI()
	{
		return this.disablePLI;
	}

	@Override
	public int getFrontDeviceNumber()
	{
		return 0;
	}

	@Override
	public String getLabel()
	{
		ArrayList<String> encodingNames = new ArrayList<String>();
		VideoCodec[] codecs = getCodecs();
		for (VideoCodec codec : codecs)
			encodingNames.add(codec.getEncodingName());
		return Strings.format("Remote Video Capture ({0})", Strings.join(", ", encodingNames.toArray(new String[] {})));
	}

	public Link getLink()
	{
		return this.link;
	}

	public Stream getNegotiatedStream()
	{
		return this.negotiatedStream;
	}

	@Override
	public Object getPreviewControl()
	{
		return null;
	}

	@Override
	public int getRearDeviceNumber()
	{
		return 0;
	}

	public RemoteVideoRenderProvider getRenderProvider()
	{
		return this.renderProvider;
	}

	public VideoStream getStream()
	{
		return this.stream;
	}

	public int getStreamIndex()
	{
		return this.streamIndex;
	}

	@Override
	public void initialize(final VideoCaptureInitializeArgs args)
	{

	}

	private void onLinkReceiveRTCP(final LinkReceiveRTCPArgs e)
	{
		try
		{
			// capture RTCP packets from Link
			StreamType streamType = e.getStream().getType();
			if (streamType != null && streamType.equals(StreamType.Video))
			{
				// While muted, the codecs receive no RTCP, but the render provider still gets it
				// queued.
				if (!super.getIsMuted())
				{
					// pass RTCP packets to codecs
					VideoCodec[] codecs = getCodecs();
					for (VideoCodec codec : codecs)
						codec.processRTCP(e.getPackets());
				}

				// enqueue RTCP packets for render
				if (getRenderProvider() != null)
					getRenderProvider().enqueueRtcpPackets(e.getPackets());
			}
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not capture remote video RTCP frame.", ex);
		}
	}

	private void onLinkReceiveRTP(final LinkReceiveRTPArgs e)
	{
		// A dropped packet skips everything below, including the release of delayed packets, so no
		// queued packet is released on that event.
		if (getDropPacketProbability() == 0 || !super.shouldDropPacket(getDropPacketProbability()))
		{
			// A delayed packet's ready time is nowTicks plus getPacketDelay's result scaled by
			// 10000. Delayed packets are released only when a later RTP event arrives, and only
			// after that event's own packet has been handled.
			long nowTicks = DateUtils.toTicks(DateUtils.now());

			// capture RTP packets from Link
			if (getDelayPacketProbability() == 0 || !super.shouldDelayPacket(getDelayPacketProbability()))
				receive(e);
			else
				delayedReceives.add(new RemoteCaptureDelayedReceiveArgs(e, nowTicks + super.getPacketDelay(getDelayPacketMaximum()) * 10000));

			for (int i = 0; i < ListHelper.size(delayedReceives); i++)
			{
				RemoteCaptureDelayedReceiveArgs delayedReceive = (RemoteCaptureDelayedReceiveArgs) ListHelper.asList(delayedReceives).get(i);
				if (delayedReceive.isReady(nowTicks))
				{
					ListHelper.removeAt(delayedReceives, i);
					// Stepping back after removeAt keeps the index on the entry that shifted into
					// slot i, so no ready entry is skipped.
					i--;
					receive(delayedReceive.getReceiveArgs());
				}
			}
		}
	}

	private void processPacket(final RTPPacket packet) throws Exception
	{
		// validate sequence number
		int missedRTPPackets = updateSequenceNumber(packet);
		// For example, if the last processed number was 100 and the delta to 103 is 3, two packets
		// were missed and a PLI follows unless disabled.
		if (missedRTPPackets > 0)
		{
			if (!getDisablePLI())
				sendPLI(packet.getSynchronizationSource(), "Packet sequence violated.");
		}

		// add RED packet to FEC receiver
		if (packet.getPayloadType() == redPayloadType)
		{
			try
			{
				byte[] bytes = packet.getBytes();
				// The packet goes in as its bytes plus a separate copy, along with the RTP header
				// length and the FEC payload type; processReceivedFec runs only after the add
				// succeeds. RED packets are not passed to receivePacket here, and errors are
				// logged without stopping the stream.
				if (!fecReceiver.addReceivedRedPacket(RTPPacket.getHeaderLength(), packet.getSequenceNumber(), bytes, ArrayHelper.copy(bytes), fecPayloadType))
					LogDispatcher.warn("Could not add received RED packet for video stream.");
				else if (!fecReceiver.processReceivedFec())
					LogDispatcher.warn("Could not process received FEC for video stream.");
			}
			catch (Exception ex)
			{
				LogDispatcher.error("An exception occurred while processing a RED packet.", ex);
			}
		}
		else
			// pass packet to decoder
			receivePacket(packet);
	}

	private void receive(final LinkReceiveRTPArgs e)
	{
		try
		{
			// capture RTP packets from Link
			StreamType streamType = e.getStream().getType();
			// While muted, RTP is dropped before the jitter buffer, so no sequence tracking or
			// decoding happens.
			if (!super.getIsMuted() && streamType != null && streamType.equals(StreamType.Video))
				if (e.getStreamIndex() == getStreamIndex())
				{
					// pass RTP packet to jitter buffer
					Holder<RemoteCaptureJitterBuffer> jitterBufferHolder = new Holder<RemoteCaptureJitterBuffer>(null);
					if (HashMapUtil.getInto(jitterBufferHash, ByteStrings.byteToString(e.getPacket().getPayloadType()), jitterBufferHolder))
					{
						// A rejected late push is only logged; pull still runs and may return
						// packets buffered earlier, which are processed in the order returned.
						RemoteCaptureJitterBuffer jitterBuffer = jitterBufferHolder.getValue();

						// push packet to jitter buffer
						if (!jitterBuffer.push(e.getPacket()))
							LogDispatcher.info("Discarding late video packet.");

						// pull packets from jitter buffer
						RTPPacket[] packets = jitterBuffer.pull();
						for (RTPPacket packet : packets)
							processPacket(packet);
					}
					else
					{
						// no jitter buffer for this payload type, pass RTP packet on directly
						processPacket(e.getPacket());
					}
				}
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not capture remote video frame.", ex);
		}
	}

	private void receivePacket(final RTPPacket packet) throws Exception
	{
		Holder<VideoCodec> codecHolder = new Holder<VideoCodec>(null);
		// A packet whose payload type has no codec is ignored.
		if (HashMapUtil.getInto(codecHash, ByteStrings.byteToString(packet.getPayloadType()), codecHolder))
		{
			VideoCodec codec = codecHolder.getValue();

			// depacketize
			byte[] bytes = codec.depacketize(packet);
			if (bytes != null)
			{
				// decode
				if (getBypassDecode())
				{
					// Bypass frames carry width and height 0, with the raw depacketized bytes as
					// their only plane, and never trigger a decoder keyframe request.
					raiseFrame(new VideoBuffer(0, 0, new VideoPlane(bytes)));
				}
				else
				{
					VideoBuffer frame = codec.decodeInternal(bytes);
					if (frame != null)
					{
						// Buffers attached as previous ones are raised first, in array order,
						// before the frame itself.
						if (frame.getPreviousBuffers() != null)
						{
							for (VideoBuffer previousBuffer : frame.getPreviousBuffers())
								raiseFrame(previousBuffer);
						}
						raiseFrame(frame);
					}
					// Checked after every decode, even when no frame came out; this PLI is not
					// gated by getDisablePLI.
					if (codec.decoderNeedsKeyFrame())
						sendPLI(packet.getSynchronizationSource(), "Decoder needs keyframe.");
				}
			}
		}
	}

	/**
	 * Fields are set first, then the per-codec maps, then the FEC receiver and the delegates;
	 * nothing is attached to the Link until start.
	 */
	public RemoteVideoCaptureProvider(final Link link, final Stream negotiatedStream, final VideoStream videoStream, final int streamIndex, final VideoCodec[] codecs, final RemoteVideoRenderProvider renderProvider, final int jitterBufferMinDelay, final int jitterBufferMaxDelay)
	{
		final RemoteVideoCaptureProvider owner = this;

		// setup
		setLink(link);
		setNegotiatedStream(negotiatedStream);
		setStream(videoStream);
		setStreamIndex(streamIndex);
		setCodecs(codecs);
		setRenderProvider(renderProvider);

		// populate payload type hashes
		for (VideoCodec codec : codecs)
		{
			// populate HashMap
			HashMapUtil.asMap(codecHash).put(IntegerStrings.integerToString(codec.getPayloadType()), codec);

			// create jitter buffer
			HashMapUtil.asMap(jitterBufferHash).put(IntegerStrings.integerToString(codec.getPayloadType()), new RemoteCaptureJitterBuffer("video", codec.getClockRate(), jitterBufferMinDelay, jitterBufferMaxDelay));

			// detect RED payloads
			String encodingName = Strings.toLower(codec.getEncodingName());
			String redEncodingName = Strings.toLower(VideoStream.getRedEncodingName());
			// Both names are lowercased, so case does not matter; if several codecs match, the
			// last one's payload type is kept.
			if (encodingName == null ? redEncodingName == null : encodingName.equals(redEncodingName))
				redPayloadType = codec.getPayloadType();

			// detect ULP FEC payloads
			String fecEncodingName = Strings.toLower(VideoStream.getUlpFecEncodingName());
			if (encodingName == null ? fecEncodingName == null : encodingName.equals(fecEncodingName))
				fecPayloadType = codec.getPayloadType();
		}

		// setup FEC receiver
		fecReceiver = new FecReceiver(new ConsumerChain<FecRawPacket>()
		{
			@Override
			public void invoke(FecRawPacket f)
			{
				// Exceptions from parsing or decoding recovered packets are logged here and not
				// rethrown.
				try
				{
					owner.fecReceiverCallback(f);
				}
				catch (Exception ex)
				{
					LogDispatcher.error("Could not process recovered video packet.", ex);
				}
			}
		});

		// create delegates
		onLinkReceiveRTPEvent = new ConsumerChain<LinkReceiveRTPArgs>()
		{
			// Any exception that escapes the handler is discarded here instead of propagating back
			// into the Link's event call.
			@Override
			public void invoke(LinkReceiveRTPArgs e)
			{
				try
				{
					owner.onLinkReceiveRTP(e);
				}
				catch (Exception ex)
				{

				}
			}
		};
		onLinkReceiveRTCPEvent = new ConsumerChain<LinkReceiveRTCPArgs>()
		{
			@Override
			public void invoke(LinkReceiveRTCPArgs e)
			{
				try
				{
					owner.onLinkReceiveRTCP(e);
				}
				catch (Exception ex)
				{

				}
			}
		};
	}

	/**
	 * Static, so the PLI rate limit is shared by every instance in the process: a PLI from one
	 * provider holds back PLIs from all others until the window passes.
	 */
	private static long lastPLITimestamp = -1;

	void sendPLI(final long synchronizationSource, final String reason) throws Exception
	{
		long nowTimestamp = DateUtils.toTicks(DateUtils.now());
		// A PLI goes out only on the first request or when more than 10000000 ticks have passed
		// since the last one; requests inside that window are dropped, not queued.
		if (lastPLITimestamp == -1 || (nowTimestamp - lastPLITimestamp) > 10000000)
		{
			LogDispatcher.debug("Sending PLI for video stream. {0}", new String[] { reason });
			RTCPPacket[] packets = new RTCPPacket[1];
			RTCPPliPacket pliPacket = new RTCPPliPacket();
			pliPacket.setMediaSourceSynchronizationSource(synchronizationSource);
			packets[0] = pliPacket;
			// Sent on getStream(), the VideoStream given to the constructor, as a single PLI
			// naming the media source's synchronization source.
			getLink().sendRTCP(getStream(), packets);
			lastPLITimestamp = nowTimestamp;
		}
	}

	public void setBypassDecode(final boolean value)
	{
		this.bypassDecode = value;
	}

	private void setCodecs(final VideoCodec[] value)
	{
		this.codecs = value;
	}

	public void setDisablePLI(final boolean value)
	{
		this.disablePLI = value;
	}

	private void setLink(final Link value)
	{
		this.link = value;
	}

	private void setNegotiatedStream(final Stream value)
	{
		this.negotiatedStream = value;
	}

	private void setRenderProvider(final RemoteVideoRenderProvider renderProvider)
	{
		this.renderProvider = renderProvider;
	}

	private void setStream(final VideoStream value)
	{
		this.stream = value;
	}

	private void setStreamIndex(final int value)
	{
		this.streamIndex = value;
	}

	/**
	 * Removing the delegates before adding them keeps a repeated start from registering them
	 * twice; it always reports true.
	 */
	@Override
	public boolean start()
	{
		// remove delegates
		getLink().removeOnReceiveRTP(onLinkReceiveRTPEvent);
		getLink().removeOnReceiveRTCP(onLinkReceiveRTCPEvent);

		// add delegates
		getLink().addOnReceiveRTP(onLinkReceiveRTPEvent);
		getLink().addOnReceiveRTCP(onLinkReceiveRTCPEvent);

		return true;
	}

	/**
	 * Only unregisters the delegates; codecs, jitter buffers and delayed packets are kept until
	 * destroy or the next start.
	 */
	@Override
	public void stop()
	{
		// remove delegates
		getLink().removeOnReceiveRTP(onLinkReceiveRTPEvent);
		getLink().removeOnReceiveRTCP(onLinkReceiveRTCPEvent);
	}

	private int updateSequenceNumber(final RTPPacket packet)
	{
		int result;
		// The delta minus one counts the packets skipped between the two numbers, so consecutive
		// numbers (a delta of 1) give 0.
		if (lastSequenceNumber > -1)
			result = RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), lastSequenceNumber) - 1;
		else
			result = 0;
		// Updated for every processed packet, including RED packets, but not for packets recovered
		// through the FEC receiver.
		lastSequenceNumber = packet.getSequenceNumber();
		return result;
	}
}
