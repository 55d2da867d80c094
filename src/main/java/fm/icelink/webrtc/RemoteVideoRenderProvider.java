/*
 * Packetizes local video frames into RTP and sends them to one remote peer over a link, optionally
 * wrapping each packet in RED and adding ULP FEC packets once receiver reports show enough loss.
 * The constructor creates the packetizer codec and looks up the RED and FEC payload types among
 * the negotiated formats; if either is absent, FEC stays disabled. enqueueRtcpPackets feeds
 * incoming reports to the FEC activation check and buffers them for dequeueRtcpPackets to drain.
 * render packetizes each frame, numbers every outgoing packet from one wrapping counter and passes
 * it to sendPacket, which can randomly drop or delay packets by configured percentages. Delayed
 * packets are released only when a later packet goes through sendPacket.
 */
package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTCPReportBlock;
import fm.icelink.RTCPReportPacket;
import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

import java.util.ArrayList;
import java.util.Objects;

import app.chat.ArrayHelper;
import app.chat.RandomGenerator;
import app.chat.DateUtils;
import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.Strings;

class RemoteVideoRenderProvider extends VideoRenderProvider
{
	/**
	 * Copies and clears the buffer under the same lock that enqueueRtcpPackets uses, so no packet
	 * is returned twice or lost between the copy and the clear.
	 */
	public RTCPPacket[] dequeueRtcpPackets()
	{
		synchronized (_rtcpPacketsLock)
		{
			RTCPPacket[] packets = _rtcpPackets.toArray(new RTCPPacket[0]);
			_rtcpPackets.clear();
			return packets;
		}
	}
	@Override
	public void destroy()
	{
		// The packetizer is null when createCodec threw in the constructor, and a failure while
		// destroying it is logged rather than thrown.
		if (_packetizer != null)
		{
			LogDispatcher.debug("Destroying video packetizer: {0}", _packetizer.getKey());

			try
			{
				_packetizer.destroyInternal();
			}
			catch (Exception e)
			{
				LogDispatcher.error(Strings.format("Could not destroy video packetizer: {0}", _packetizer.getKey()), e);
			}
		}
	}
	public void enqueueRtcpPackets(RTCPPacket[] packets)
	{
		// The FEC check runs outside the lock; it touches only the report counter and the FEC
		// flag, not the shared list.
		possiblyEnableFEC(packets);

		synchronized (_rtcpPacketsLock)
		{
			ListHelper.addAll(_rtcpPackets, packets);
		}
	}
	public boolean getBypassEncode()
	{
		return _bypassEncode;
	}
	private boolean _bypassEncode;
	public Conference getConference()
	{
		return _conference;
	}
	private Conference _conference;

	@Override
	public java.lang.Object getControl()
	{
		return null;
	}
	public int getDelayPacketMaximum()
	{
		return __delayPacketMaximum;
	}
	private int __delayPacketMaximum = 0;
	public int getDelayPacketProbability()
	{
		return __delayPacketProbability;
	}
	private int __delayPacketProbability = 0;
	public boolean getDisableFEC()
	{
		return _disableFEC;
	}
	private boolean _disableFEC;
	public int getDropPacketProbability()
	{
		return __dropPacketProbability;
	}
	private int __dropPacketProbability = 0;
	public boolean getFecActive()
	{
		return _fecActive;
	}
	private boolean _fecActive;
	public StreamFormat getFormat()
	{
		return _format;
	}
	private StreamFormat _format;
	public StreamFormat[] getFormats()
	{
		return _formats;
	}
	private StreamFormat[] _formats;
	public Link getLink()
	{
		return _link;
	}
	private Link _link;
	public int getPercentLossToTriggerFEC()
	{
		return __percentLossToTriggerFEC;
	}
	/**
	 * Compared with 100 times a report block's lost fraction; the setter clamps it to 0..100.
	 */
	private int __percentLossToTriggerFEC = 5;
	public VideoRegistration getRegistration()
	{
		return _registration;
	}
	private VideoRegistration _registration;
	public VideoStream getStream()
	{
		return _stream;
	}
	private VideoStream _stream;
	/**
	 * Both stay -1 unless a matching format is found, and the constructor disables FEC if either
	 * does.
	 */
	private int _redPayloadType = -1;
	private int _fecPayloadType = -1;
	private FecProducer _fecProducer;
	/**
	 * Passed to the FEC producer as the first-partition count, then reset to zero after every
	 * packetized frame.
	 */
	private int _numberFirstPartition = 0;
	private int _sendSequenceNumber = RandomGenerator.nextInt((int)64512 /*0xFC00*/) + (int)512 /*0x200*/;
	private StreamFormat _redFormat = null;
	private ArrayList<RemoteRenderDelayedPacket> _delayedPackets = new ArrayList<RemoteRenderDelayedPacket>();
	private ArrayList<RTCPPacket> _rtcpPackets = new ArrayList<RTCPPacket>();
	private Object _rtcpPacketsLock = new Object();
	/**
	 * The report count must exceed this, so with 2 the first two report packets are ignored and
	 * the third is the first whose blocks are checked.
	 */
	private int _minimumReportsBeforeFEC = 2;
	private long _reportsReceived = 0;
	private FecProtectionParameters _deltaFecParameters;
	private FecProtectionParameters _keyFecParameters;

	/**
	 * Returns the current value, then advances it, wrapping to stay in the 16-bit RTP range: 65535
	 * is returned and the next call returns 0.
	 */
	private int incrementSequenceNumber()
	{
		int seqNum = _sendSequenceNumber;
		_sendSequenceNumber++;

		if (_sendSequenceNumber == (int)65536 /*0x00010000*/)
		{
			_sendSequenceNumber = 0;
		}

		return seqNum;
	}

	@Override 
	public void initialize(VideoRenderInitializeArgs args)
	{
	}
	private void possiblyEnableFEC(RTCPPacket[] packets)
	{
		// Once FEC is disabled, reports are not counted; once activated, nothing here turns it off
		// again.
		if (!this.getDisableFEC())
		{
			for (RTCPPacket packet : packets)
			{
				if (packet instanceof RTCPReportPacket)
				{
					_reportsReceived++;

					if (_reportsReceived > _minimumReportsBeforeFEC)
					{
						RTCPReportPacket rr = (RTCPReportPacket)packet;
						RTCPReportBlock[] reportBlocks = rr.getReportBlocks();

						for (RTCPReportBlock block : reportBlocks)
						{   
							// The lost value is treated as a fraction: 0.05 gives 5, which meets
							// the default threshold of 5 and activates FEC.
							if (!this.getFecActive() && ((double)100 * block.getPercentLost()) >= this.getPercentLossToTriggerFEC())
							{
								LogDispatcher.debug("Activating FEC for video stream to remote peer '{0}'.", this.getLink().getPeerId());
								this.setFecActive(true);
							}
						}
					}
				}
			}
		}
	}

	public RemoteVideoRenderProvider(Conference conference, Link link, VideoStream stream, StreamFormat format, StreamFormat[] formats, VideoRegistration registration, boolean disableFEC)
	{
		this.setConference(conference);
		this.setLink(link);
		this.setStream(stream);
		this.setFormat(format);
		this.setFormats(formats);
		this.setRegistration(registration);
		this.setDisableFEC(disableFEC);

		LogDispatcher.debug("Creating video packetizer: {0}", registration.getKey());

		try
		{
			// If creation throws, _packetizer stays null and render sends nothing.
			_packetizer = registration.createCodec(CodecUsage.Packetizer, conference, link, link.getPeerId(), link.getPeerState());
		}
		catch (Exception e)
		{
			LogDispatcher.error(Strings.format("Could not create video packetizer: {0}", registration.getKey()), e);
		}

		if (!this.getDisableFEC())
		{
			// Names are compared case-insensitively; when several formats match, the last one
			// wins.
			for (StreamFormat loopFormat : formats)
			{
				if (Objects.equals(Strings.toLower(loopFormat.getEncodingName()), Strings.toLower(VideoStream.getRedEncodingName())))
				{
					_redFormat = loopFormat;
					_redPayloadType = loopFormat.getPayloadType();
				}

				if (Objects.equals(Strings.toLower(loopFormat.getEncodingName()), Strings.toLower(VideoStream.getUlpFecEncodingName())))
				{
					_fecPayloadType = loopFormat.getPayloadType();
				}
			}

			if (_redFormat == null || _redPayloadType == -1 || _fecPayloadType == -1)
			{
				LogDispatcher.debug("FEC for video stream not supported by remote peer '{0}'.", this.getLink().getPeerId());
				this.setDisableFEC(true);
			}
			else
			{
				// The key and delta parameter sets hold the same values, one FEC frame and a
				// random mask; render picks between them by frame type.
				_fecProducer = new FecProducer(new FecContext());

				FecProtectionParameters pd = new FecProtectionParameters();
				pd.setMaxFecFrames(1);
				pd.setFecMaskType(FecMaskType.Random);
				_deltaFecParameters = pd;

				FecProtectionParameters pk = new FecProtectionParameters();
				pk.setMaxFecFrames(1);
				pk.setFecMaskType(FecMaskType.Random);
				_keyFecParameters = pk;
			}
		}
	}
	@Override
	public void render(VideoBuffer frame)
	{
		try
		{
			// Muted frames are skipped without sending anything.
			if (!super.getIsMuted())
			{
				byte[] encodedFrame = null;

				// With bypass on, the frame's plane data is taken as already encoded.
				if (this.getBypassEncode())
				{
					encodedFrame = frame.getPlane().getData();
				}
				else
				{
					encodedFrame = frame.getEncodedData(this.getRegistration().getKey());
				}

				if (encodedFrame != null && _packetizer != null)
				{
					RTPPacket[] rtpPackets = _packetizer.packetize(encodedFrame);

					if (rtpPackets != null)
					{
						boolean fecActive = this.getFecActive();

						if (fecActive)
						{
							// Key-frame parameters apply only to VP8 frames detected as key
							// frames; every other frame uses the delta parameters.
							if ("vp8".equals(Strings.toLower(this.getRegistration().getEncodingName())) && Vp8Padep.isKeyFrame(encodedFrame))
							{
								_fecProducer.setFecParameters(_keyFecParameters, _numberFirstPartition);
							}
							else
							{
								_fecProducer.setFecParameters(_deltaFecParameters, _numberFirstPartition);
							}
						}

						_numberFirstPartition = 0;

						for (RTPPacket rtpPacket : rtpPackets)
						{
							// The number is set before the RED copy is built from the packet
							// bytes, so the RED packet carries it.
							rtpPacket.setSequenceNumber(incrementSequenceNumber());

							if (fecActive)
							{
								// The inner packet keeps the media payload type, while the RED
								// wrapper is sent with the RED format.
								rtpPacket.setPayloadType((byte)this.getFormat().getPayloadType());

								byte[] bytes = rtpPacket.getBytes();
								// Payload length is the total byte count minus the fixed RTP
								// header length.
								int rtpPacketLength = (int)ArrayHelper.length(bytes) - (int)RTPPacket.getHeaderLength();
								int rtpHeaderLength = RTPPacket.getHeaderLength();

								FecRedPacket redPacket = _fecProducer.buildRedPacket(bytes, rtpPacketLength, rtpHeaderLength, _redPayloadType);
								sendPacket(RTPPacket.parseBytes(redPacket.getData(), redPacket.getLength()), _redFormat);

								boolean protectPacket = true;
								// If the producer rejects the packet, render returns at once and
								// the rest of this frame's packets are not sent.
								if (protectPacket && !_fecProducer.addRtpPacketAndGenerateFec(bytes, rtpPacketLength, rtpHeaderLength))
								{
									return;
								}

								// Each FEC packet takes its own number from the same counter, so
								// FEC and media sequence numbers interleave.
								while (_fecProducer.getFecAvailable())
								{
									redPacket = _fecProducer.getFecPacket(_redPayloadType, _fecPayloadType, incrementSequenceNumber(), rtpHeaderLength);
									sendPacket(RTPPacket.parseBytes(redPacket.getData(), redPacket.getLength()), _redFormat);
								}
							}
							else
							{
								sendPacket(rtpPacket, this.getFormat());
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// An exception ends sending for this frame; packets already sent are not recalled.
			LogDispatcher.error("Could not render remote video frame.", e);
		}
	}
	private void sendPacket(RTPPacket packet, StreamFormat format) throws Exception
	{
		// A zero probability skips the random draw. A dropped packet also skips the delayed-queue
		// flush for this call.
		if (this.getDropPacketProbability() == 0 || !super.shouldDropPacket(this.getDropPacketProbability()))
		{
			long ticks = DateUtils.toTicks(DateUtils.now());

			if (this.getDelayPacketProbability() == 0 || !super.shouldDelayPacket(this.getDelayPacketProbability()))
			{
				this.getLink().sendRTP(this.getStream(), format, packet);
			}
			else
			{
				// The random delay is multiplied by 10000 into tick units, so a delay of 20
				// becomes a release time 200000 ticks after now.
				_delayedPackets.add(new RemoteRenderDelayedPacket(packet, format, ticks + (super.getPacketDelay(this.getDelayPacketMaximum()) * (int)10000 /*0x2710*/)));
			}

			// Releases each delayed packet whose time has come, possibly after the current packet;
			// the index steps back after a removal so the element that shifted into place is not
			// skipped.
			for (int i = 0; i < ListHelper.size(_delayedPackets); i++)
			{
				RemoteRenderDelayedPacket delayedPacket = (RemoteRenderDelayedPacket)ListHelper.asList(_delayedPackets).get(i);

				if (delayedPacket.isReady(ticks))
				{
					ListHelper.removeAt(_delayedPackets, i);
					i--;
					this.getLink().sendRTP(this.getStream(), delayedPacket.getFormat(), delayedPacket.getPacket());
				}
			}
		}
	}
	public void setBypassEncode(boolean value)
	{
		_bypassEncode = value;
	}
	private void setConference(Conference value)
	{
		_conference = value;
	}
	public void setDelayPacketMaximum(int value)
	{
		// Negative maximums are clamped to 0.
		__delayPacketMaximum = MathUtil.max(value, 0);
	}
	public void setDelayPacketProbability(int value)
	{
		// Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
		__delayPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0);
	}
	private void setDisableFEC(boolean value)
	{
		_disableFEC = value;
	}
	public void setDropPacketProbability(int value)
	{
		__dropPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0);
	}
	private void setFecActive(boolean value)
	{
		_fecActive = value;
	}
	private void setFormat(StreamFormat value)
	{
		_format = value;
	}
	private void setFormats(StreamFormat[] value)
	{
		_formats = value;
	}
	private void setLink(Link value)
	{
		_link = value;
	}
	public void setPercentLossToTriggerFEC(int value)
	{
		__percentLossToTriggerFEC = MathUtil.max(MathUtil.min(value, 100), 0);
	}
	private void setRegistration(VideoRegistration value)
	{
		_registration = value;
	}
	private void setStream(VideoStream value)
	{
		_stream = value;
	}
	private VideoCodec _packetizer;
}
