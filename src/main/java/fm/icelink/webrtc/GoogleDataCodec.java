/*
 * Data channel codec that turns text into UTF-8 bytes and splits them into RTP packets through
 * GoogleDataPadep, then reverses both steps on receipt.
 */
package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

import app.chat.ArrayHelper;
import app.chat.Utf8Codec;

public class GoogleDataCodec extends DataChannelCodec {
    private GoogleDataPadep _padep = null;

    @Override
    public DataChannelBuffer decode(byte[] data, RTPPacket packet) {
        // The decoded text is tagged with the SSRC of the packet it came in.
        return new DataChannelBuffer(Utf8Codec.create().decode(data, 0, ArrayHelper.length(data)), packet.getSynchronizationSource());
    }

    @Override
    public byte[] depacketize(RTPPacket packet) {
        // Returns null until a fragment marked as the end of a message arrives.
        return _padep.depacketize(packet);
    }

    @Override
    public void destroy() {
    }

    @Override
    public byte[] encode(DataChannelBuffer dataChannelBuffer) {
        return Utf8Codec.create().encode(dataChannelBuffer.getData());
    }

    @Override
    public int getExtraByteCount() {
        // These 5 bytes are the 4 reserved bytes and 1 flags byte that GoogleDataPacket puts
        // before each payload.
        return 5;
    }

    public GoogleDataCodec() {
        _padep = new GoogleDataPadep();
    }

    @Override
    public RTPPacket[] packetize(byte[] data, DataChannelBuffer dataChannelBuffer) {
        RTPPacket[] results = _padep.packetize(data, super.getClockRate());
        for (RTPPacket result : results) {
            // Every fragment of a message carries the SSRC of the buffer.
            result.setSynchronizationSource(dataChannelBuffer.getSynchronizationSource());
        }
        return results;
    }

    @Override
    public void processRTCP(RTCPPacket[] packets) {
    }
}
