package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import app.chat.ArrayHelper;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;

/**
* Packetizes VP8 frames into RTP packets and reassembles RTP packets into VP8 frames.
**/
public class Vp8Padep extends VideoPadep {

    private boolean _sequenceNumberingViolated;
    /** Gets whether the received sequence numbers indicate that we have lost some frames. **/
    public boolean getSequenceNumberingViolated() {
        return _sequenceNumberingViolated;
    }
    /** Sets whether the received sequence numbers indicate that we have lost some frames. **/
    private void setSequenceNumberingViolated(boolean value) {
        _sequenceNumberingViolated = value;
    }

    private Vp8Accumulator _accumulator;

    public static boolean isKeyFrame(byte[] bytes) {
        return (bytes != null && ArrayHelper.length(bytes) > 0 && ((int)(bytes[0] & 0x01)) == 0);
    }
    
    /**
    * Converts a byte frame into an array of RTP packets.
    **/
    @Override
    public RTPPacket[] packetize(byte[] bytes, int stepDuration) {
        RTPPacket[] rtpPackets = null;
        try {
            Vp8Packet[] vp8Packets = Vp8Packet.packetize(bytes);
            rtpPackets = new RTPPacket[ArrayHelper.length(vp8Packets)];
            long timestamp = super.getNextTimestamp(stepDuration);
            // Loop through each VP8 packet, converting it to a RTP packet.
            for (int i = 0; i < ArrayHelper.length(vp8Packets); i ++) {
                Vp8Packet vp8Packet = vp8Packets[i];
                RTPPacket rtpPacket = new RTPPacket(vp8Packet.getBytes());
                // If we're on the last packet, set the marker bit.
                rtpPacket.setMarker(i == ArrayHelper.length(vp8Packets) - 1);
                rtpPacket.setTimestamp(timestamp);
                rtpPackets[i] = rtpPacket;
            }
        }
        catch (Exception exception) {
            LogDispatcher.error("Could not packetize VP8 frame.", exception);
            return null;
        }
        return rtpPackets;
    }

    /**
    * Adds an inbound RTP packet and returns a byte frame once one is complete.
    **/
    @Override
    public byte[] depacketize(RTPPacket rtpPacket) {
        byte[] bytes = null;
        // Try to assemble the fragment.
        bytes = _accumulator.add(rtpPacket);
        if (bytes != null) {
            // We found a complete frame.
            if (Vp8Padep.isKeyFrame(bytes)) {
                // If we have a key frame, then sequence numbering is no longer violated.
                setSequenceNumberingViolated(false);
            }
            else {
                // Clear fragmented packets that are too old to reassemble.
                int cleared = _accumulator.clearAged();
                if (cleared > 0) {
                    LogDispatcher.warn("{0} VP8 packet(s) could not be reassembled and were discarded.", IntegerStrings.integerToString(cleared));
                    setSequenceNumberingViolated(true);
                }
            }
        }
        return bytes;
    }

    public Vp8Padep()
    {
        super();
        _accumulator = new Vp8Accumulator();
        _sequenceNumberingViolated = false;
    }


}
