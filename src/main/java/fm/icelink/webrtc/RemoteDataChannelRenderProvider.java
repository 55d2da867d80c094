/*
 * Sends data-channel frames to a remote peer over a Link and applies the RTCP feedback that the
 * capture side collects. The constructor creates one packetizer codec from the registration.
 * render first drains the RTCP queue into that codec, then encodes and packetizes the frame and
 * sends each RTP packet on the stored stream and format. The RTCP queue is shared with the capture
 * provider: it calls enqueueRtcpPackets while render dequeues, and both hold rtcpPacketsLock.
 */
package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamFormat;

import java.util.ArrayList;

import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.Strings;

class RemoteDataChannelRenderProvider extends DataChannelRenderProvider
{
	/*
	 * FIELDS
	 */

	private Conference conference;
	private Link link;
	private Stream stream;
	private StreamFormat format;
	private DataChannelRegistration registration;

	/**
	 * Filled by enqueueRtcpPackets and emptied by dequeueRtcpPackets; every access is guarded by
	 * rtcpPacketsLock.
	 */
	private ArrayList<RTCPPacket> rtcpPackets = new ArrayList<RTCPPacket>();
	private Object rtcpPacketsLock = new Object();

	/**
	 * Stays null when createCodec throws in the constructor; render then sends nothing and returns
	 * 0.
	 */
	private DataChannelCodec codec;

	/*
	 * METHODS
	 */

	public RTCPPacket[] dequeueRtcpPackets()
	{
		synchronized (rtcpPacketsLock)
		{
			// Copying and clearing under one lock hands each queued packet out exactly once, and a
			// concurrent enqueue lands entirely before or after the drain. An empty queue yields
			// an empty array.
			RTCPPacket[] rtcpPackets = this.rtcpPackets.toArray(new RTCPPacket[] {});
			this.rtcpPackets.clear();
			return rtcpPackets;
		}
	}

	@Override
	public void destroy()
	{
		// The codec is null when its creation failed, in which case there is nothing to destroy.
		if (codec != null)
		{
			LogDispatcher.debug("Destroying data-channel encoder/packetizer: {0}", new String[] { codec.getKey() });
			try
			{
				codec.destroyInternal();
			}
			catch (Exception ex)
			{
				LogDispatcher.error(Strings.format("Could not destroy data-channel encoder/packetizer: {0}", codec.getKey()), ex);
			}
		}
	}

	public void enqueueRtcpPackets(final RTCPPacket[] value)
	{
		synchronized (rtcpPacketsLock)
		{
			ListHelper.addAll(rtcpPackets, value);
		}
	}

	public Conference getConference()
	{
		return this.conference;
	}

	public StreamFormat getFormat()
	{
		return this.format;
	}

	public Link getLink()
	{
		return this.link;
	}

	public DataChannelRegistration getRegistration()
	{
		return registration;
	}

	public Stream getStream()
	{
		return this.stream;
	}

	@Override
	public void initialize(final DataChannelRenderInitializeArgs args)
	{

	}

	public RemoteDataChannelRenderProvider(final Conference conference, final Link link, final Stream stream, final StreamFormat format, final DataChannelRegistration registration)
	{
		// setup
		setConference(conference);
		setLink(link);
		setStream(stream);
		setFormat(format);
		setRegistration(registration);

		// create codec
		LogDispatcher.debug("Creating data-channel encoder/packetizer: {0}", new String[] { registration.getKey() });
		try
		{
			// Created as a packetizer for this link's peer; a failure is logged and leaves codec
			// null rather than failing construction.
			codec = registration.createCodec(CodecUsage.Packetizer, conference, link, link.getPeerId(), link.getPeerState());
		}
		catch (Exception ex)
		{
			LogDispatcher.error(Strings.format("Could not create data-channel encoder/packetizer: {0}", registration.getKey()), ex);
		}
	}

	@Override
	public int render(final DataChannelBuffer frame)
	{
		try
		{
			// dequeue RTCP packets
			RTCPPacket[] rtcpPackets = dequeueRtcpPackets();
			// RTCP is dequeued even when codec is null, so the queue does not keep growing while
			// no codec can use it.
			if (rtcpPackets != null && codec != null)
				codec.processRTCP(rtcpPackets);

			// render to Link
			int bytesSent = 0;
			if (codec != null)
			{
				// encode
				byte[] bytes = codec.encodeInternal(frame);
				// A null from encodeInternal or packetize means nothing is sent for this frame,
				// and render reports 0 bytes.
				if (bytes == null)
					return 0;

				// packetize
				RTPPacket[] packets = codec.packetize(bytes, frame);
				if (packets == null)
					return 0;

				// send RTP packets over Link
				for (RTPPacket packet : packets)
					bytesSent += getLink().sendRTP(getStream(), getFormat(), packet) - this.codec.getExtraByteCount();

			}
			// The total subtracts the codec's extra byte count per packet from what sendRTP
			// reports. For example, three packets each reported as 1200 bytes with 12 extra bytes
			// give 3 × 1188 = 3564.
			return bytesSent;
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not render remote data channel frame.", ex);
			// -1 marks an exception, distinct from 0, which means a frame produced no packets or
			// no codec exists.
			return -1;
		}
	}

	private void setConference(final Conference value)
	{
		this.conference = value;
	}

	private void setFormat(final StreamFormat value)
	{
		this.format = value;
	}

	private void setLink(final Link value)
	{
		this.link = value;
	}

	private void setRegistration(final DataChannelRegistration value)
	{
		this.registration = value;
	}

	private void setStream(final Stream value)
	{
		this.stream = value;
	}
}
