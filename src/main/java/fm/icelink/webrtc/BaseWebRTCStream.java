package fm.icelink.webrtc;

import fm.icelink.Stream;
import fm.icelink.StreamFormat;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

/**
 * The base of the WebRTC media and data streams: a stream of one type and protocol with its
 * formats, which offers DTLS or not.
 */
public abstract class BaseWebRTCStream extends Stream
{
    protected BaseWebRTCStream(StreamType type, StreamProtocol protocol, StreamFormat[] formats, boolean offerDtls) throws Exception
    {
        super(type, protocol, formats);
        super.setOfferDtls(offerDtls);
    }
}
