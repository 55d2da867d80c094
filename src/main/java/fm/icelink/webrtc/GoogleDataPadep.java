/*
 * Converts between data-channel messages and RTP packets. Outgoing, it splits a message with
 * GoogleDataPacket, gives every fragment the same timestamp and sets the marker on the last one.
 * Incoming, it keeps one GoogleDataAccumulator per SSRC, adds each parsed fragment to it, and
 * returns the joined message when an end-of-partition fragment arrives; until then it returns
 * null.
 */
package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.LogDispatcher;
import app.chat.LongFormatter;
import app.chat.HashMapUtil;
import app.chat.Holder;

public class GoogleDataPadep extends DataChannelPadep {
    private HashMap<String, GoogleDataAccumulator> _accumulators = new HashMap<String, GoogleDataAccumulator>();
    private Object _accumulatorsLock = new Object();

    @Override
    public byte[] depacketize(RTPPacket packet) {
        GoogleDataPacket dataPacket = GoogleDataPacket.parseBytes(packet.getPayload());
        if (dataPacket == null) {
            return null;
        }
        byte[] depacketized = null;
        // The SSRC is turned into a string to serve as the accumulator map key.
        String ssrc = LongFormatter.format(packet.getSynchronizationSource());
        GoogleDataAccumulator accumulator;
        // Only the map lookup and insert are done under the lock.
        synchronized (_accumulatorsLock) {
            Holder<GoogleDataAccumulator> __hold;
            __hold = new Holder<GoogleDataAccumulator>(null);
            boolean exists = HashMapUtil.getInto(_accumulators, ssrc, __hold);
            accumulator = __hold.getValue();
            if (!exists) {
                accumulator = new GoogleDataAccumulator();
                HashMapUtil.asMap(_accumulators).put(ssrc, accumulator);
            }
        }
        accumulator.add(dataPacket);
        // If the start fragment was missed, the accumulator stays empty, so an end fragment yields
        // a zero-length array rather than null.
        if (dataPacket.getEndOfPartition()) {
            depacketized = GoogleDataPacket.depacketize(accumulator.getPackets());
            accumulator.reset();
        }
        return depacketized;
    }

    @Override
    public RTPPacket[] packetize(byte[] data, int clockRate) {
        try {
            GoogleDataPacket[] packets = GoogleDataPacket.packetize(data);
            RTPPacket[] rtpPackets = new RTPPacket[ArrayHelper.length(packets)];
            // One timestamp is taken per message and shared by all of its fragments.
            long ts = super.getNextTimestamp(clockRate);
            for (int i = 0; i < ArrayHelper.length(rtpPackets); i++) {
                GoogleDataPacket packet = packets[i];
                RTPPacket rtpPacket = new RTPPacket(packet.getBytes());
                rtpPacket.setMarker(i == ArrayHelper.length(rtpPackets) - 1);
                rtpPacket.setTimestamp(ts);
                rtpPackets[i] = rtpPacket;
            }
            return rtpPackets;
        }
        catch (Exception e) {
            // Any failure is logged, and the method returns null.
            LogDispatcher.error("Could not packetize Google-Data frame.", e);
        }
        return null;
    }
}
