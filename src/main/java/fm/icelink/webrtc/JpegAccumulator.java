/*
 * Gathers the fragments of one JPEG frame; fragments are ignored until one with fragment offset
 * zero arrives, so a frame joined partway through is skipped.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;

import app.chat.ListHelper;

public class JpegAccumulator {
    private ArrayList<JpegPacket> __packets = new ArrayList<JpegPacket>();

    public void add(JpegPacket value) {
        if (value.getFragmentOffset() == 0 || ListHelper.size(__packets) > 0) {
            __packets.add(value);
        }
    }

    public JpegPacket[] getPackets() {
        return __packets.toArray(new JpegPacket[0]);
    }

    public void reset() {
        __packets = new ArrayList<JpegPacket>();
    }
}
