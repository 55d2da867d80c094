/*
 * Receives application-type RTP and RTCP traffic from a Link and turns it into data-channel
 * frames. The constructor indexes the given codecs by payload type and builds two delegates; start
 * registers them on the Link and stop removes them. Each RTP packet on the matching stream index
 * is routed to its codec, depacketized, decoded and raised as a frame. RTCP packets go to every
 * codec and are also queued on the paired render provider, which drains them on its next render
 * call.
 */
package fm.icelink.webrtc;

import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.ByteStrings;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.ConsumerChain;
import app.chat.Strings;

class RemoteDataChannelCaptureProvider extends DataChannelCaptureProvider
{
	/*
	 * FIELDS
	 */

	private DataChannelCodec[] codecs;
	private Link link;
	private RemoteDataChannelRenderProvider renderProvider;
	private int streamIndex;

	/**
	 * Keyed by each codec's payload type as a string; when two codecs share a payload type, the
	 * later one in the array replaces the earlier.
	 */
	private HashMap<String, DataChannelCodec> codecHash = new HashMap<String, DataChannelCodec>();

	/**
	 * Built once in the constructor and kept in fields, so start and stop hand the same instances
	 * to the Link's add and remove calls.
	 */
	private ConsumerChain<LinkReceiveRTPArgs> onLinkReceiveRTPEvent;
	private ConsumerChain<LinkReceiveRTCPArgs> onLinkReceiveRTCPEvent;

	/*
	 * METHODS
	 */

	@Override
	public void destroy()
	{
		// Each codec is destroyed in its own try block, so one failure is logged and the remaining
		// codecs are still destroyed.
		DataChannelCodec[] codecs = getCodecs();
		for (DataChannelCodec codec : codecs)
		{
			LogDispatcher.debug("Destroying data-channel decoder: {0}", new String[] { codec.getKey() });
			try
			{
				codec.destroyInternal();
			}
			catch (Exception ex)
			{
				LogDispatcher.error(Strings.format("Could not destroy data-channel decoder: {0}", codec.getKey()), ex);
			}
		}
	}

	public DataChannelCodec[] getCodecs()
	{
		return this.codecs;
	}

	@Override
	public String getLabel()
	{
		ArrayList<String> encodingNames = new ArrayList<String>();
		DataChannelCodec[] codecs = getCodecs();
		for (DataChannelCodec codec : codecs)
			encodingNames.add(codec.getEncodingName());
		// For codecs with encoding names a and b this yields "Remote Data Channel Capture (a, b)";
		// an empty codec array gives empty parentheses.
		return Strings.format("Remote Data Channel Capture ({0})", Strings.join(", ", encodingNames.toArray(new String[] {})));
	}

	public Link getLink()
	{
		return this.link;
	}

	public RemoteDataChannelRenderProvider getRenderProvider()
	{
		return this.renderProvider;
	}

	public int getStreamIndex()
	{
		return this.streamIndex;
	}

	@Override
	public void initialize(final DataChannelCaptureInitializeArgs args)
	{

	}

	private void onLinkReceiveRTCP(final LinkReceiveRTCPArgs e)
	{
		try
		{
			// capture RTCP packets from Link
			StreamType streamType = e.getStream().getType();
			// RTCP is filtered by stream type only, not by stream index, so RTCP from every
			// application stream on the Link reaches these codecs and the render queue.
			if (streamType != null && streamType.equals(StreamType.Application))
			{
				// pass RTCP packets to codecs
				DataChannelCodec[] codecs = getCodecs();
				for (DataChannelCodec codec : codecs)
					codec.processRTCP(e.getPackets());

				// enqueue RTCP packets for render
				if (getRenderProvider() != null)
					getRenderProvider().enqueueRtcpPackets(e.getPackets());
			}
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not capture remote data channel RTCP frame.", ex);
		}
	}

	private void onLinkReceiveRTP(final LinkReceiveRTPArgs e)
	{
		try
		{
			// capture RTP packets from Link
			StreamType streamType = e.getStream().getType();
			if (streamType != null && streamType.equals(StreamType.Application))
				if (e.getStreamIndex() == getStreamIndex())
				{
					// pass RTP packet to codecs
					Holder<DataChannelCodec> codecHolder = new Holder<DataChannelCodec>(null);
					// The packet's payload type selects the codec; a packet with no matching codec
					// is dropped without logging.
					if (HashMapUtil.getInto(codecHash, ByteStrings.byteToString(e.getPacket().getPayloadType()), codecHolder))
					{
						DataChannelCodec codec = codecHolder.getValue();

						// depacketize
						byte[] bytes = codec.depacketize(e.getPacket());
						// A null from depacketize or decodeInternal means this packet yields no
						// frame, so nothing is raised.
						if (bytes != null)
						{
							// decode
							DataChannelBuffer frame = codec.decodeInternal(bytes, e.getPacket());
							if (frame != null)
								raiseFrame(frame);
						}
					}
				}
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not capture remote data channel frame.", ex);
		}
	}

	public RemoteDataChannelCaptureProvider(final Link link, final int streamIndex, final DataChannelCodec[] codecs, final RemoteDataChannelRenderProvider renderProvider)
	{
		final RemoteDataChannelCaptureProvider owner = this;

		// setup
		setLink(link);
		setStreamIndex(streamIndex);
		setCodecs(codecs);
		setRenderProvider(renderProvider);

		// populate payload type hash
		for (DataChannelCodec codec : codecs)
			HashMapUtil.asMap(codecHash).put(IntegerStrings.integerToString(codec.getPayloadType()), codec);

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

	private void setCodecs(final DataChannelCodec[] value)
	{
		this.codecs = value;
	}

	private void setLink(final Link value)
	{
		this.link = value;
	}

	private void setRenderProvider(final RemoteDataChannelRenderProvider value)
	{
		this.renderProvider = value;
	}

	private void setStreamIndex(final int value)
	{
		this.streamIndex = value;
	}

	/**
	 * Removing the delegates before adding them keeps a repeated start from registering them on
	 * the Link twice.
	 */
	@Override
	public void start()
	{
		// remove delegates
		getLink().removeOnReceiveRTP(onLinkReceiveRTPEvent);
		getLink().removeOnReceiveRTCP(onLinkReceiveRTCPEvent);

		// add delegates
		getLink().addOnReceiveRTP(onLinkReceiveRTPEvent);
		getLink().addOnReceiveRTCP(onLinkReceiveRTCPEvent);
	}

	/**
	 * Only unregisters the delegates; codecs stay alive until destroy, so start can attach them
	 * again later.
	 */
	@Override
	public void stop()
	{
		// remove delegates
		getLink().removeOnReceiveRTP(onLinkReceiveRTPEvent);
		getLink().removeOnReceiveRTCP(onLinkReceiveRTCPEvent);
	}
}
