/*
 * Gathers the fragments of one data message in arrival order; it ignores fragments until a
 * start-of-partition fragment arrives, and reset drops everything gathered so far.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;

import app.chat.ListHelper;

public class GoogleDataAccumulator {
    private ArrayList<GoogleDataPacket> __packets = new ArrayList<GoogleDataPacket>();

    public void add(GoogleDataPacket value) {
        if (value.getStartOfPartition() || ListHelper.size(__packets) > 0) {
            __packets.add(value);
        }
    }

    public GoogleDataPacket[] getPackets() {
        return __packets.toArray(new GoogleDataPacket[0]);
    }

    public void reset() {
        __packets = new ArrayList<GoogleDataPacket>();
    }
}
