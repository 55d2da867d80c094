/*
 * Turns RTP audio received on a link into decoded audio frames for the capture pipeline. The
 * constructor builds a codec entry and a jitter buffer per payload type, and wraps the two private
 * receive handlers in chains that start attaches to the link and stop detaches. Each RTP packet
 * may be dropped or held back by the test probabilities, then passes through receive, the jitter
 * buffer, loss concealment in processPacket and decoding in receivePacket before raiseFrame. RTCP
 * packets go to every codec and are queued on the render provider. _lastFrameLength and
 * _lastSequenceNumber are shared across all payload types.
 */
package fm.icelink.webrtc;

import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.ByteStrings;
import app.chat.ConsumerChain;
import app.chat.DateUtils;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.IntegerStrings;
import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.Strings;

class RemoteAudioCaptureProvider extends AudioCaptureProvider
{
	/**
	 * Codec per payload type, keyed by the payload type as text; receivePacket looks packets up
	 * here, and a packet whose type has no entry is never raised.
	 */
	private HashMap<String, AudioCodec> _codecHash;
	public AudioCodec[] getCodecs(){
		return _codecs;
	}
	private AudioCodec[] _codecs;
	private void setCodecs(AudioCodec[] value){
		_codecs = value;
	}
	private Link _link;
	public Link getLink(){
		return _link;
	}
	private void setLink(Link value){
		_link = value;
	}
	private Stream _negotiatedStream;
	public Stream getNegotiatedStream(){
		return _negotiatedStream;
	}
	private void setNegotiatedStream(Stream value){
		_negotiatedStream = value;
	}
	private RemoteAudioRenderProvider _renderProvider;
	public RemoteAudioRenderProvider getRenderProvider(){
		return _renderProvider;
	}
	private void setRenderProvider(RemoteAudioRenderProvider value){
		_renderProvider = value;
	}
	private AudioStream _stream;
	public AudioStream getStream(){
		return _stream;
	}
	private void setStream(AudioStream value){
		_stream = value;
	}
	private int _streamIndex;
	public int getStreamIndex(){
		return _streamIndex;
	}
	private void setStreamIndex(int value){
		_streamIndex = value;
	}
	
	/**
	 * When true, depacketized bytes are raised as frames without decoding, and such frames do not
	 * update _lastFrameLength.
	 */
	private boolean _bypassDecode;
	public boolean getBypassDecode(){
		return _bypassDecode;
	}
	public void setBypassDecode(boolean value){
		_bypassDecode = value;
	}	
	/**
	 * When true, processPacket inserts no concealment frames for sequence gaps.
	 */
	private boolean _disablePLC;
	public boolean getDisablePLC(){
		return _disablePLC;
	}
	public void setDisablePLC(boolean value){
		_disablePLC = value;
	}
	
	/**
	 * Probabilities are percentages clamped to 0..100; a value of 0 skips the random check
	 * entirely in onLinkReceiveRTP.
	 */
	private int __dropPacketProbability = 0;
	public int getDropPacketProbability() { return __dropPacketProbability; }
	public void setDropPacketProbability(int value) { __dropPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0); }
	
	private int __delayPacketProbability = 0;
	public int getDelayPacketProbability() { return __delayPacketProbability; }
	public void setDelayPacketProbability(int value) { __delayPacketProbability = MathUtil.max(MathUtil.min(value, 100), 0); }
	
	/**
	 * Upper bound passed to getPacketDelay for held-back packets, clamped to be non-negative; the
	 * result is treated as milliseconds when converted to ticks.
	 */
	private int __delayPacketMaximum = 0;
	public int getDelayPacketMaximum() { return __delayPacketMaximum; }
	public void setDelayPacketMaximum(int value) { __delayPacketMaximum = MathUtil.max(value, 0); }
	
	/**
	 * One jitter buffer per payload type, keyed the same way as _codecHash; packets whose type has
	 * none skip buffering in receive.
	 */
	private HashMap<String, RemoteCaptureJitterBuffer> _jitterBufferHash;
	/**
	 * RTP packets held back by the delay simulation, each with its due time in ticks.
	 */
	private ArrayList<RemoteCaptureDelayedReceiveArgs> _delayedReceives;
	/**
	 * Byte length of the last decoded frame, -1 until one is decoded; concealment frames reuse
	 * this length.
	 */
	private int _lastFrameLength;
	/**
	 * Sequence number of the last packet passed to processPacket, -1 before the first, so the
	 * first packet reports no loss.
	 */
	private int _lastSequenceNumber;
	
	@Override
	public String getLabel() 
    {
		ArrayList<String> encodingNames = new ArrayList<String>();
		for (AudioCodec codec : getCodecs())
		{
			encodingNames.add(codec.getEncodingName());
		}
		
        // For example, codecs with encoding names A and B give "Remote Audio Capture (A, B)".
        return Strings.format("Remote Audio Capture ({0})", Strings.join(", ", encodingNames.toArray(new String[0])));
    }
	
	private ConsumerChain<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;
	private ConsumerChain<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;
	
	@Override
	public void initialize(AudioCaptureInitializeArgs args)
	{
	}
	
	@Override
	public boolean start()
	{
		// Handlers are removed before being added so that calling start again does not stack a
		// second registration of the same chains.
		getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
		getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
		
		getLink().addOnReceiveRTP(_onLinkReceiveRTPEvent);
		getLink().addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
		
		return true;
	}
	
	@Override
	public String[] getDeviceNames()
	{
		// Reports the remote peer id as the only device name, or none when there is no link.
		if (getLink() == null)
		{
			return new String[0]; 
		}
		return new String[]{ getLink().getPeerId() };
	}
	
	@Override
	public void stop()
	{
        getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
	}
	
	@Override
	public void destroy()
	{
		// Each codec is destroyed in its own try block, so one failing decoder is logged and the
		// rest are still destroyed.
		for (AudioCodec codec : getCodecs())
		{
			LogDispatcher.debug("Destroying audio decoder: {0}", new String[]{ codec.getKey() });
			try
			{
				codec.destroyInternal();
			}
			catch (Exception ex)
			{
				LogDispatcher.error(Strings.format("Could not destroy audio decoder: {0}", codec.getKey()), ex);
			}
		}
	}
	
	public RemoteAudioCaptureProvider(Link linkInternal, Stream negotiatedStream, AudioStream streamInternal, int streamIndex, AudioCodec[] codecs, RemoteAudioRenderProvider renderProvider, int jitterBufferInitialLength, int jitterBufferMaxLength)
    {
		_codecHash = new HashMap<String, AudioCodec>();
		_jitterBufferHash = new HashMap<String, RemoteCaptureJitterBuffer>();
		_delayedReceives = new ArrayList<RemoteCaptureDelayedReceiveArgs>();
		_lastFrameLength = -1;
		_lastSequenceNumber = -1;
		
		RemoteAudioCaptureProvider __this = this;
		
        setLink(linkInternal);
        setNegotiatedStream(negotiatedStream);
        setStream(streamInternal);
        setStreamIndex(streamIndex);
        setCodecs(codecs);
        setRenderProvider(renderProvider);
        // Each jitter buffer uses its codec's clock rate to convert RTP timestamps to
        // milliseconds; a later codec with the same payload type replaces the earlier entry in
        // both maps.
        for (AudioCodec codec : codecs)
        {
	        HashMapUtil.asMap(_codecHash).put(IntegerStrings.integerToString(codec.getPayloadType()), codec);
	        HashMapUtil.asMap(_jitterBufferHash).put(IntegerStrings.integerToString(codec.getPayloadType()), new RemoteCaptureJitterBuffer("audio", codec.getClockRate(), jitterBufferInitialLength, jitterBufferMaxLength));
        }
        
        // Exceptions from the handler are caught here so none propagate into the link's event
        // dispatch.
        _onLinkReceiveRTPEvent =
            new ConsumerChain<LinkReceiveRTPArgs>()
            {
                @Override
                public void invoke(LinkReceiveRTPArgs chainArgs)
                {
                    try
                    {
                    	__this.onLinkReceiveRTP(chainArgs);
                    }
                    catch (Exception ex)
                    {
                    }
                };
            }; 
            
        _onLinkReceiveRTCPEvent =
            new ConsumerChain<LinkReceiveRTCPArgs>()
            {
                @Override
                public void invoke(LinkReceiveRTCPArgs chainArgs)
                {
                    try
                    {
                    	__this.onLinkReceiveRTCP(chainArgs);
                    }
                    catch (Exception ex)
                    {
                    }
                };
            };
    }
	
	private void onLinkReceiveRTCP(LinkReceiveRTCPArgs chainArgs)
	{
		try
		{
			StreamType streamType = chainArgs.getStream().getType();
			// A null stream type is not treated as audio unless StreamType.Audio is itself null.
			if ((streamType == null ? (StreamType)null == StreamType.Audio : streamType.equals(StreamType.Audio)))
            {
				// Codecs see RTCP only while unmuted, but the render provider queues it even when
				// muted.
				if (!super.getIsMuted())
				{
					for (AudioCodec codec : getCodecs())
					{
						codec.processRTCP(chainArgs.getPackets());
					}
				}
				if (getRenderProvider() != null)
	            {
					getRenderProvider().enqueueRtcpPackets(chainArgs.getPackets());
	            }
            }
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not capture remote audio RTCP frame.", ex);
        }
	}
	
	private void onLinkReceiveRTP(LinkReceiveRTPArgs chainArgs)
	{
		// A probability of 0 never drops; otherwise shouldDropPacket decides, and a dropped packet
		// also skips the delayed-packet scan below.
		if (getDropPacketProbability() == 0 || !super.shouldDropPacket(getDropPacketProbability()))
		{
			long now = DateUtils.toTicks(DateUtils.now());
	        if (getDelayPacketProbability() == 0 || !super.shouldDelayPacket(getDelayPacketProbability()))
	        {
	            receive(chainArgs);
	        }
	        else
	        {
	            // Due time is now plus the random delay scaled by 10000 ticks per millisecond; for
	            // example a 30 ms delay gives now + 300000.
	            _delayedReceives.add(new RemoteCaptureDelayedReceiveArgs(chainArgs, now + (super.getPacketDelay(getDelayPacketMaximum()) * 10000)));
	        }
	
	        // Held packets are released only here, when a later packet arrives, so one can wait
	        // past its due time; stepping i back after removeAt keeps the next entry from being
	        // skipped.
	        for (int i = 0; i < ListHelper.size(_delayedReceives); i++)
	        {
	            RemoteCaptureDelayedReceiveArgs delayedReceive = ListHelper.asList(_delayedReceives).get(i);
	            if (delayedReceive.isReady(now))
	            {
	                ListHelper.removeAt(_delayedReceives, i);
	                i--;
	                receive(delayedReceive.getReceiveArgs());
	            }
            }
		}
	}
	
	private void receive(LinkReceiveRTPArgs chainArgs)
	{
		try
        {
            StreamType streamType = chainArgs.getStream().getType();
            if (!super.getIsMuted())
            {
                // Packets for other stream types or another stream index on the same link are
                // ignored, as are all packets while muted.
                if ((streamType == null ? (StreamType)null == StreamType.Audio : streamType.equals(StreamType.Audio)) && chainArgs.getStreamIndex() == getStreamIndex())
                {
                	Holder<RemoteCaptureJitterBuffer> jitterBufferOut = new Holder<RemoteCaptureJitterBuffer>(null);
                	boolean hasJitterBuffer = HashMapUtil.getInto(_jitterBufferHash, ByteStrings.byteToString(Byte.valueOf(chainArgs.getPacket().getPayloadType())), jitterBufferOut);
                	RemoteCaptureJitterBuffer jitterBuffer = jitterBufferOut.getValue();
                	if (hasJitterBuffer)
                	{
                		// A late packet is not stored, but pull still runs and may release packets
                		// already buffered.
                		if (!jitterBuffer.push(chainArgs.getPacket())) LogDispatcher.warn("Discarding late audio packet.");
                		RTPPacket[] packets = jitterBuffer.pull();
                		for (RTPPacket packet : packets)
                		{
                			processPacket(packet);
                		}
                	}
                	else
                	{
                		// Payload types without a jitter buffer are processed immediately, in
                		// arrival order.
                		processPacket(chainArgs.getPacket());
                	}
                }
            }
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not capture remote audio frame.", ex);
        }
	}
	
	private int updateSequenceNumber(RTPPacket packet)
	{
		// For example, if the delta from the last number 10 to the new one is 3, lost is 2; a
		// delta of 1 gives 0, and a duplicate or older packet gives a negative count that adds no
		// concealment.
		int lostPackets = (_lastSequenceNumber > -1) ? RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _lastSequenceNumber) - 1 : 0;
		_lastSequenceNumber = packet.getSequenceNumber();
		return lostPackets;
	}
	
	private void processPacket(RTPPacket packet)
	{
		int lostPackets = updateSequenceNumber(packet);
		// Concealment needs a known frame length, so gaps before the first decoded frame are not
		// filled; each missing packet becomes one zero-filled frame of the last decoded length.
		if (lostPackets > 0 && !getDisablePLC() && _lastFrameLength > -1)
		{
			LogDispatcher.debug("Adding {0} frames of loss concealment to incoming audio stream. Packet sequence violated.", new String[]{ IntegerStrings.integerToString(lostPackets) });
			for (int i = 0; i < lostPackets; i++)
			{
				super.raiseFrame(new AudioBuffer(new byte[_lastFrameLength]));
			}
		}
		
		receivePacket(packet);
	}
	
	private void receivePacket(RTPPacket packet)
	{
		Holder<AudioCodec> codecOut = new Holder<AudioCodec>(null);
    	// Packets with no codec for their payload type, or that depacketize to null, raise
    	// nothing, though updateSequenceNumber has already recorded their sequence number.
    	boolean hasCodec = HashMapUtil.getInto(_codecHash, ByteStrings.byteToString(Byte.valueOf(packet.getPayloadType())), codecOut);
    	AudioCodec codec = codecOut.getValue();
    	if (hasCodec)
        {
            byte[] frameData = codec.depacketize(packet);
            if (frameData != null)
            {
            	if (getBypassDecode())
        		{
            		super.raiseFrame(new AudioBuffer(frameData));
        		}
            	else
            	{
                	AudioBuffer frame = codec.decodeInternal(frameData);
                	if (frame != null)
	                {
                		_lastFrameLength = frame.getLength();
	                	// Buffers the decoder lists as previous are raised before the frame itself
	                	// so they keep their order ahead of it.
	                	if (frame.getPreviousBuffers() != null)
	                	{
	                		for (AudioBuffer previousFrame : frame.getPreviousBuffers())
	                		{
	                			super.raiseFrame(previousFrame);
	                		}
	                	}
                    	super.raiseFrame(frame);
	                }
            	}
            }
        }
	}
}
