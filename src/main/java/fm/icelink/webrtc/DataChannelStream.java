/*
 * Keeps a process-wide registry of data-channel codecs and, per instance, a set of channels sent
 * over one RTP application stream. Registrations go into a key-indexed map plus a preferred and a
 * non-preferred list; getRegistrations returns preferred ones first, and that order shapes both
 * the offered formats and the codec chosen at link-up. For each link, init hooks the offer/answer
 * handler, which adds per-channel SSRC attributes to the outgoing SDP; link-up maps remote SSRCs
 * to local ones by label and wires a render provider and a decoding capture provider. Incoming
 * frames are routed to the DataChannelInfo whose SSRC matches, and link-down clears the per-link
 * state.
 */
package fm.icelink.webrtc;

import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.SDPAttribute;
import fm.icelink.SDPMediaDescription;
import fm.icelink.SDPMediaType;
import fm.icelink.SDPMessage;
import fm.icelink.SDPRtpMapAttribute;
import fm.icelink.SDPSsrcAttribute;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.BiCallback;
import app.chat.ConsumerChain;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.IntParser;
import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.LongFormatter;
import app.chat.LongHolder;
import app.chat.MulticastFunction;
import app.chat.SafeCast;
import app.chat.Strings;

public class DataChannelStream extends BaseWebRTCStream
{
	private static String __googleDataEncodingName = "google-data";
	/**
	 * Maps a registration key, built from encoding name and clock rate, to the one current
	 * registration for that key; registering the same key again replaces the entry here and in
	 * whichever list held it.
	 */
	private static HashMap<String, DataChannelRegistration> _registrationsHash = new HashMap<String, DataChannelRegistration>();
	/**
	 * Non-preferred registrations in the order they were added; listed after every preferred one.
	 */
	private static ArrayList<DataChannelRegistration> _registrationsList = new ArrayList<DataChannelRegistration>();
	/**
	 * Preferred registrations, which getRegistrations returns ahead of the non-preferred ones.
	 */
	private static ArrayList<DataChannelRegistration> _preferredRegistrationsList = new ArrayList<DataChannelRegistration>();
	/**
	 * Guards the map and both lists; every read and write of them in this class holds this lock.
	 */
	private static Object _registrationsLock = new Object();

	private static DataChannelCodec createGoogleDataCodec()
	{
		return new GoogleDataCodec();
	}

	/**
	 * Builds the formats a new stream offers from a snapshot of the registry taken when the
	 * constructor runs, preferred registrations first, each carrying its static payload type,
	 * encoding name, clock rate and encoding parameters.
	 */
	private static StreamFormat[] getStreamFormats() throws Exception
	{
		ArrayList<StreamFormat> allFormats = new ArrayList<StreamFormat>();
		for (DataChannelRegistration reg : DataChannelStream.getRegistrations())
		{
			allFormats.add(new StreamFormat(reg.getStaticPayloadType(), reg.getEncodingName(), reg.getClockRate(), reg.getEncodingParameters()));
		}
		return allFormats.toArray(new StreamFormat[0]);
	}

	/**
	 * Registers the default codec when the class loads, with clock rate 90000 and not preferred,
	 * so streams built afterwards offer it; a failure here is only logged.
	 */
	static
	{
		try
		{
			registerCodec(__googleDataEncodingName, 90000, new MulticastFunction<DataChannelCodec>()
			{
				public DataChannelCodec invoke()
				{	
					// Any exception while building the codec makes the callback return null
					// instead of propagating.
					try
					{
						return DataChannelStream.createGoogleDataCodec();
					}
					catch(Exception ignored)
					{
					}

					return null;
				}
			}, false);
		}
		catch (Exception ex)
		{
			LogDispatcher.warn("Could not register default data stream formats.", ex);
		}
	}

	private DataChannelInfo[] _channelInfos;
	/**
	 * One shared handler instance per stream, so onStreamLinkInit can remove and re-add exactly
	 * this object; exceptions are dropped here because onLinkOfferAnswer catches and logs its own.
	 */
	private final ConsumerChain<LinkOfferAnswerArgs> _linkOfferAnswerHandler = new ConsumerChain<LinkOfferAnswerArgs>()
	{
		public void invoke(LinkOfferAnswerArgs e)
		{
			try
			{
				DataChannelStream.this.onLinkOfferAnswer(e);
			}
			catch (Exception ignored)
			{
			}
		}
	};
	public DataChannelInfo[] getChannelInfos()
	{ 
		return _channelInfos; 
	}

	public DataChannelStream(DataChannelInfo[] channelInfos) throws Exception
	{
		this(channelInfos, true);
	}

	/**
	 * The offered formats are computed for the base constructor before channelInfos is checked, so
	 * the null check runs after the base class is set up.
	 */
	public DataChannelStream(DataChannelInfo[] channelInfos, boolean canOffer) throws Exception
	{
		super(StreamType.Application, StreamProtocol.Rtp, DataChannelStream.getStreamFormats(), canOffer);

		if (channelInfos == null)
		{
			throw new Exception("Data channel descriptions cannot be null.");
		}

		setChannelInfos(channelInfos);
		final DataChannelStream stream = this;

		// Each lifecycle handler only delegates; exceptions are dropped here because
		// onStreamLinkInit, onStreamLinkUp and onStreamLinkDown each catch and log their own.
		super.addOnLinkInit(new ConsumerChain<StreamLinkInitArgs>()
		{
			public void invoke(StreamLinkInitArgs e)
			{
				try
				{
					stream.onStreamLinkInit(e);
				}
				catch (Exception ignored)
				{
				}
			}
		});

		super.addOnLinkUp(new ConsumerChain<StreamLinkUpArgs>()
		{
			public void invoke(StreamLinkUpArgs e)
			{
				try
				{
					stream.onStreamLinkUp(e);
				}
				catch (Exception ignored)
				{
				}
			}
		});

		super.addOnLinkDown(new ConsumerChain<StreamLinkDownArgs>()
		{
			public void invoke(StreamLinkDownArgs e)
			{
				try
				{
					stream.onStreamLinkDown(e);
				}
				catch (Exception ignored)
				{
				}
			}
		});
	}

	/**
	 * Wraps the single channel in a one-element array and offers by default.
	 */
	public DataChannelStream(DataChannelInfo channelInfo) throws Exception
	{
		this(new DataChannelInfo[] { channelInfo });
	}

	public DataChannelStream(DataChannelInfo channelInfo, boolean canOffer) throws Exception
	{
		this(new DataChannelInfo[] { channelInfo }, canOffer);
	}

	/**
	 * Returns the first application media section that has an rtpmap attribute whose encoding name
	 * equals getGoogleDataEncodingName() ignoring case, or null when none does; sections using
	 * other registered encodings are not matched here.
	 */
	private SDPMediaDescription getDataChannelMediaDescription(SDPMessage sdpMessage)
	{
		for (SDPMediaDescription description : sdpMessage.getMediaDescriptions())
		{
			String mediaType = description.getMedia().getMediaType();
			// The ternary comparisons are null-safe equality: a null string matches only another
			// null.
			if (description.getMedia() != null && (mediaType == null ? mediaType == SDPMediaType.getApplication() : mediaType.equals(SDPMediaType.getApplication())))
			{
				SDPAttribute[] arr = description.getMediaAttributes();
				for (SDPAttribute attr : arr)
				{
					SDPRtpMapAttribute rtpMapAttribute = SafeCast.<SDPRtpMapAttribute>castOrNull(attr, SDPRtpMapAttribute.class);
					if (rtpMapAttribute != null)
					{
						String encoding1 = Strings.toLower(rtpMapAttribute.getEncodingName());
						String encoding2 = Strings.toLower(getGoogleDataEncodingName());
						if (encoding1 == null ? encoding1 == encoding2 : encoding1.equals(encoding2))
						{
							return description;
						}
					}
				}
			}
		}

		return null;
	}

	/** 
	 * Gets the Google data encoding name.
	 */
	public static String getGoogleDataEncodingName()
	{
		return __googleDataEncodingName;
	}

	/**
	 * Returns registrations whose encoding name matches case-insensitively, preferred ones first,
	 * each group in registration order; clock rate is not checked here, so callers such as
	 * onStreamLinkUp filter on it themselves.
	 */
	static DataChannelRegistration[] getRegistrations(String encodingName)
	{
		ArrayList<DataChannelRegistration> result = new ArrayList<DataChannelRegistration>();

		synchronized (_registrationsLock)
		{
			for (DataChannelRegistration preferredReg : _preferredRegistrationsList)
			{
				String encodingName1 = Strings.toLower(preferredReg.getEncodingName());
				String encodingName2 = Strings.toLower(encodingName);
				if (encodingName1 == null ? encodingName1 == encodingName2 : encodingName1.equals(encodingName2))
				{
					result.add(preferredReg);
				}
			}

			for (DataChannelRegistration reg : _registrationsList)
			{
				String encodingName1 = Strings.toLower(reg.getEncodingName());
				String encodingName2 = Strings.toLower(encodingName);
				if (encodingName1 == null ? encodingName1 == encodingName2 : encodingName1.equals(encodingName2))
				{
					result.add(reg);
				}
			}
		}

		return result.toArray(new DataChannelRegistration[0]);
	}

	/**
	 * Copies every registration into a new array under the lock, preferred first, so callers can
	 * iterate without holding the lock.
	 */
	static DataChannelRegistration[] getRegistrations()
	{
		ArrayList<DataChannelRegistration> result = new ArrayList<DataChannelRegistration>();

		synchronized (_registrationsLock)
		{
			for (DataChannelRegistration preferredReg : _preferredRegistrationsList)
			{
				result.add(preferredReg);
			}

			for (DataChannelRegistration reg : _registrationsList)
			{
				result.add(reg);
			}
		}

		return result.toArray(new DataChannelRegistration[0]);
	}
	
	/**
	 * Rewrites the outgoing SDP: for each channel, four ssrc attributes (cname, msid, mslabel,
	 * label) keyed by that channel's SSRC are appended to the data media section, which the peer's
	 * link-up reads back to find SSRCs by label. The SDP is parsed and re-serialized even when no
	 * data section is found.
	 */
	private void onLinkOfferAnswer(LinkOfferAnswerArgs e)
	{
		try
		{
			SDPMessage sdpMessage = SDPMessage.parse(e.getOfferAnswer().getSdpMessage());

			SDPMediaDescription description = getDataChannelMediaDescription(sdpMessage);

			if (description != null)
			{
				for (DataChannelInfo channelInfo : getChannelInfos())
				{
					description.addMediaAttribute(new SDPSsrcAttribute(channelInfo.getSynchronizationSource(), "cname", channelInfo.getCname()));
					// The format string repeats the label, so a channel labelled chat gets the
					// msid value "chat chat"; tryGetSynchronizationSourceForLabel takes its first
					// space-separated token.
					description.addMediaAttribute(new SDPSsrcAttribute(channelInfo.getSynchronizationSource(), "msid", Strings.format("{0} {0}", (Object)channelInfo.getLabel())));
					description.addMediaAttribute(new SDPSsrcAttribute(channelInfo.getSynchronizationSource(), "mslabel", channelInfo.getLabel()));
					description.addMediaAttribute(new SDPSsrcAttribute(channelInfo.getSynchronizationSource(), "label", channelInfo.getLabel()));
				}
			}

			e.getOfferAnswer().setSdpMessage(sdpMessage.toString());
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not process data-channel stream link offer/answer event.", ex);
		}
	}

	private void onStreamLinkDown(StreamLinkDownArgs e)
	{
		try
		{
			// Clears the render provider, then the capture provider, then the SSRC map stored on
			// the link during link-up.
			LinkExtensions.unsetRemoteDataChannelRenderProvider(e.getLink());
			LinkExtensions.unsetRemoteDataChannelCaptureProvider(e.getLink());
			LinkExtensions.unsetDataChannelSsrcMap(e.getLink());
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not process data-channel stream link down event.", ex);
		}
	}

	private void onStreamLinkInit(StreamLinkInitArgs e)
	{
		try
		{
			// Remove-then-add with the one shared handler instance means a repeated init on the
			// same link does not stack a second copy of it.
			e.getLink().removeOnOfferAnswer(_linkOfferAnswerHandler);

			e.getLink().addOnOfferAnswer(_linkOfferAnswerHandler);
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not process data-channel stream link init event.", ex);
		}
	}

	private void onStreamLinkUp(StreamLinkUpArgs e)
	{
		try
		{
			// Returns before any per-link state is set, so such a link gets no SSRC map and no
			// providers.
			if (e.getNegotiatedStream() == null)
			{
				LogDispatcher.error("Could not find negotiated data-channel stream. Perhaps the peer did not include a data-channel stream in their offer/answer.");
				return;
			}

			ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>();
			ArrayList<DataChannelRegistration> regs = new ArrayList<DataChannelRegistration>();
			// Pairs each negotiated format with every registration sharing its encoding name,
			// clock rate and encoding parameters, keeping formats and regs index-aligned so
			// formats.get(i) belongs to regs.get(i). Negotiated format order drives the outer loop
			// and preferred-first order the inner one; for example one negotiated format at 90000
			// with a single matching registration yields one pair.
			for (StreamFormat format : e.getNegotiatedStream().getFormats())
			{
				for (DataChannelRegistration reg : DataChannelStream.getRegistrations(format.getEncodingName()))
				{
					String encodingParams1 = reg.getEncodingParameters();
					String encodingParams2 = format.getEncodingParameters();
					if (reg.getClockRate() == format.getClockRate() && (encodingParams1 == null ? encodingParams1 == encodingParams2 : encodingParams1.equals(encodingParams2)))
					{
						formats.add(format);
						regs.add(reg);
					}
				}
			}
			// The SSRC map is built from the remote offer/answer, not the local one, and maps the
			// string form of their SSRC to the string form of ours.
			SDPMessage sdpMessage = SDPMessage.parse(e.getLink().getRemoteOfferAnswer().getSdpMessage());
			HashMap<String, String> dataChannelSsrcMap = new HashMap<String, String>();

			SDPMediaDescription description = getDataChannelMediaDescription(sdpMessage);

			if (description != null)
			{
				for (DataChannelInfo channelInfo : getChannelInfos())
				{
					LongHolder ssrcHolder = new LongHolder(0L);
					// Example: a local channel labelled chat with SSRC 1234, and a remote ssrc
					// attribute label chat on SSRC 5678, gives the entry "5678" to "1234"; a
					// channel with no remote match is only logged and left out.
					boolean gotSsrc = tryGetSynchronizationSourceForLabel(channelInfo.getLabel(), description, ssrcHolder);
					long theirSsrc = ssrcHolder.getValue();

					if (gotSsrc)
					{
						HashMapUtil.asMap(dataChannelSsrcMap).put(LongFormatter.format(theirSsrc), LongFormatter.format(channelInfo.getSynchronizationSource()));
					}
					else
					{
						LogDispatcher.debug("Could not retrieve SSRC for data-channel '{0}' from media description:{1}{2}", new String[]{ channelInfo.getLabel(), "\n", description.toString() });
					}
				}
			}

			// Stored even when empty and before the codec check, so a link with no matching codec
			// still gets a map.
			LinkExtensions.setDataChannelSsrcMap(e.getLink(), dataChannelSsrcMap);

			// With no matching registration no render or capture provider is created for this
			// link.
			if (ListHelper.size(regs) <= 0)
			{
				return;
			}

			// The render provider takes the first pair, which by the ordering above is the first
			// negotiated format's first matching registration.
			StreamFormat format = ListHelper.asList(formats).get(0);
			DataChannelRegistration reg = ListHelper.asList(regs).get(0);

			final RemoteDataChannelRenderProvider remoteDataRenderProvider = new RemoteDataChannelRenderProvider(e.getConference(), e.getLink(), this, format, reg);

			LinkExtensions.setRemoteDataChannelRenderProvider(e.getLink(), remoteDataRenderProvider);

			// An initialize failure is only logged; the provider stays stored on the link and
			// setup continues.
			try
			{
				remoteDataRenderProvider.initializeInternal(new DataChannelRenderInitializeArgs());
			}
			catch (Exception ex)
			{
				LogDispatcher.error("Could not initialize remote data render provider.", ex);
			}

			// create decoders and data capture
			ArrayList<DataChannelCodec> decoders = new ArrayList<DataChannelCodec>();

			// One decoder per matched pair, each given the payload type of its negotiated format;
			// a failed decoder is logged and skipped, so the decoder array can be shorter than
			// regs or empty.
			for (int i = 0; i < ListHelper.size(regs); i++)
			{
				LogDispatcher.info("Creating data-channel decoder: {0}", new String[]{ ListHelper.asList(regs).get(i).getKey() });

				try
				{
					DataChannelRegistration reg1 = ListHelper.asList(regs).get(i);
					StreamFormat format1 = ListHelper.asList(formats).get(i);

					DataChannelCodec decoder = reg1.createCodec(CodecUsage.Decoder, e.getConference(), e.getLink(), e.getLink().getPeerId(), e.getLink().getPeerState());
					decoder.setPayloadType(format1.getPayloadType());

					decoders.add(decoder);
				}
				catch (Exception ex)
				{
					LogDispatcher.error(Strings.format("Could not create data-channel decoder: {0}", (Object)ListHelper.asList(regs).get(i).getKey()), ex);
				}
			}

			// The capture provider decodes with these decoders and is linked to the render
			// provider created above, for this link and stream index.
			final RemoteDataChannelCaptureProvider remoteDataCaptureProvider = new RemoteDataChannelCaptureProvider(e.getLink(), e.getStreamIndex(), decoders.toArray(new DataChannelCodec[0]), remoteDataRenderProvider);

			LinkExtensions.setRemoteDataChannelCaptureProvider(e.getLink(), remoteDataCaptureProvider);

			final DataChannelStream stream = this;

			// Every decoded frame goes to remoteDataCapture_OnFrame, which routes it to a channel
			// by SSRC.
			remoteDataCaptureProvider.addOnFrame(new BiCallback<DataChannelCaptureProvider, DataChannelBuffer>()
			{
				public void invoke(DataChannelCaptureProvider sender, DataChannelBuffer dataBuffer)
				{
					try
					{
						stream.remoteDataCapture_OnFrame(sender, dataBuffer);
					}
					catch (Exception ignored)
					{
					}
				}
			});

			try
			{
				// Started only after the provider is stored on the link and its frame handler is
				// attached.
				remoteDataCaptureProvider.startInternal();
			}
			catch (Exception ex)
			{
				LogDispatcher.error("Could not start remote data capture provider.", ex);
			}
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not process data-channel stream link up event.", ex);
		}
	}

	/**
	 * Registers a codec with a payload type of 'dynamic' that is also not a preferred codec.
	 */
	public static void registerCodec(String encodingName, MulticastFunction<DataChannelCodec> createCodecCallback) throws Exception
	{
		DataChannelStream.registerCodec(encodingName, createCodecCallback, false);
	}

	/**
	 * Registers a codec with a payload type of 'dynamic' that may or may not be preferred.
	 */
	public static void registerCodec(String encodingName, MulticastFunction<DataChannelCodec> createCodecCallback, boolean preferred) throws Exception
	{
		// Uses clock rate 90000, the same rate the default codec is registered with.
		DataChannelStream.registerCodec(encodingName, 90000, createCodecCallback, preferred);
	}

	/**
	 * Registers a codec with a specific clock rate and a payload type of 'dynamic' that is also not a preferred codec.
	 */
	public static void registerCodec(String encodingName, int clockRate, MulticastFunction<DataChannelCodec> createCodecCallback) throws Exception
	{
		DataChannelStream.registerCodec(encodingName, clockRate, createCodecCallback, false);
	}

	/**
	 * Registers a codec with a specific clock rate and a payload type of 'dynamic' that may or may not be preferred.
	 */
	public static void registerCodec(String encodingName, int clockRate, MulticastFunction<DataChannelCodec> createCodecCallback, boolean preferred) throws Exception
	{
		// Passes -1 as the static payload type; validation below rejects only values above 127 or
		// in 72 to 76, so -1 is accepted.
		DataChannelStream.registerCodec(encodingName, clockRate, -1, createCodecCallback, preferred);
	}

	/**
	 * Registers a codec with a specific clock rate and specific static payload type.
	 */
	public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, MulticastFunction<DataChannelCodec> createCodecCallback) throws Exception
	{
		DataChannelStream.registerCodec(encodingName, clockRate, staticPayloadType, createCodecCallback, false);
	}

	/**
	 * Registers a codec with a specific clock rate and specific static payload 
	 * type that may or may not be preferred.
	 */
	public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, MulticastFunction<DataChannelCodec> createCodecCallback, boolean preferred) throws Exception
	{
		// Rejects a null name, a negative clock rate, a static payload type above 127 and the
		// range 72 to 76; for example 100 is accepted and 74 is rejected, while negative payload
		// types pass.
		if (encodingName == null) { throw new Exception("Encoding name cannot be null."); }
		if (clockRate < 0) { throw new Exception("Clock rate cannot be negative."); }
		if (staticPayloadType > 127)
		{
			throw new Exception("Static payload types cannot be greater than 127.");
		}
		if (staticPayloadType >= 72 && staticPayloadType <= 76)
		{
			throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
		}

		// The registration is filled in before taking the lock; only the registry updates below
		// need it.
		DataChannelRegistration reg = new DataChannelRegistration();
		reg.setEncodingName(encodingName);
		reg.setClockRate(clockRate);
		reg.setStaticPayloadType(staticPayloadType);
		reg.setCreateCodecCallback(createCodecCallback);
		reg.setPreferred(preferred);

		synchronized (_registrationsLock)
		{
			Holder<DataChannelRegistration> existingRegValue = new Holder<DataChannelRegistration>(null);
			// The key comes from encoding name and clock rate, so the same name at a different
			// clock rate is a separate registration, while the same key replaces the old one.
			boolean exists = HashMapUtil.getInto(_registrationsHash, reg.getKey(), existingRegValue);
			DataChannelRegistration existingReg = existingRegValue.getValue();

			if (exists)
			{
				LogDispatcher.debug("Overwriting existing data channel codec registration ({0}).", new String[]{ reg.getKey() });
				// The old entry is removed from both lists since it may sit in either, and the new
				// one is appended at the end of its list, so re-registering moves a codec to the
				// last position of its group.
				_registrationsList.remove(existingReg);
				_preferredRegistrationsList.remove(existingReg);
			}

			HashMapUtil.asMap(_registrationsHash).put(reg.getKey(), reg);

			if (reg.getPreferred())
			{
				_preferredRegistrationsList.add(reg);
			}
			else
			{
				_registrationsList.add(reg);
			}
		}
	}

	/**
	 * Converts the frame's remote SSRC to our SSRC through the link's map and raises the receive
	 * event on the first channel with that SSRC; a frame is dropped silently when the link has no
	 * map, the SSRC has no entry, or no channel matches.
	 */
	private void remoteDataCapture_OnFrame(DataChannelCaptureProvider sender, DataChannelBuffer dataBuffer)
	{
		// The cast holds because this handler is only attached to RemoteDataChannelCaptureProvider
		// instances in onStreamLinkUp.
		RemoteDataChannelCaptureProvider gapCapture = (RemoteDataChannelCaptureProvider)sender;

		HashMap<String, String> dataChannelSsrcMap = LinkExtensions.getDataChannelSsrcMap(gapCapture.getLink());
		if (dataChannelSsrcMap != null)
		{
			long theirSsrc = dataBuffer.getSynchronizationSource();

			// The empty default is never parsed; ourSsrcStr is only used when the lookup found an
			// entry.
			Holder<String> ourSsrcValue = new Holder<String>(Strings.EMPTY);
			boolean exists = HashMapUtil.getInto(dataChannelSsrcMap, LongFormatter.format(theirSsrc), ourSsrcValue);
			String ourSsrcStr = ourSsrcValue.getValue();

			if (exists)
			{
				long ourSsrc = IntParser.parseLong(ourSsrcStr);

				for (DataChannelInfo channelInfo : getChannelInfos())
				{
					if (channelInfo.getSynchronizationSource() == ourSsrc)
					{
						channelInfo.raiseOnReceive(gapCapture.getLink(), dataBuffer.getData());
						return;
					}
				}
			}
		}
	}

	private void setChannelInfos(DataChannelInfo[] value)
	{
		_channelInfos = value;
	}

	/**
	 * Scans ssrc attributes in order and returns the SSRC of the first whose label matches exactly
	 * and case-sensitively, taking label and mslabel values whole and msid values by their first
	 * space-separated token, so an msid of "chat chat" yields chat. An empty candidate never
	 * matches; with no match the holder gets 0 and the result is false.
	 */
	private boolean tryGetSynchronizationSourceForLabel(String label, SDPMediaDescription description, LongHolder synchronizationSourceValue)
	{
		SDPAttribute[] arr = description.getMediaAttributes();
		for (SDPAttribute attr : arr)
		{
			SDPSsrcAttribute ssrcAttribute = SafeCast.<SDPSsrcAttribute>castOrNull(attr, SDPSsrcAttribute.class);

			if (ssrcAttribute != null)
			{
				String otherLabel = null;

				String attributeName1 = ssrcAttribute.getAttributeName();
				String attributeName2 = ssrcAttribute.getAttributeName();
				if ((attributeName1 == null ? attributeName1 == "label" : attributeName1.equals("label")) || (attributeName2 == null ? attributeName2 == "mslabel" : attributeName2.equals("mslabel")))
				{
					otherLabel = ssrcAttribute.getAttributeValue();
				}
				else
				{
					String attributeName3 = ssrcAttribute.getAttributeName();
					if (attributeName3 == null ? attributeName3 == "msid" : attributeName3.equals("msid"))
					{
						// The label is the first space-separated token of the msid value.
						otherLabel = Strings.split(ssrcAttribute.getAttributeValue(), new char[]{' '})[0];
					}
				}

				if (!Strings.isNullOrEmpty(otherLabel) && (otherLabel == null ? otherLabel == label : otherLabel.equals(label)))
				{
					synchronizationSourceValue.setValue(ssrcAttribute.getSynchronizationSource());

					return true;
				}
			}
		}

		// Callers check the returned boolean; the 0 only resets the holder.
		synchronizationSourceValue.setValue(0L);

		return false;
	}
}
