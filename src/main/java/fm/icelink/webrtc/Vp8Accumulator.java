package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.Holder;
import app.chat.HashMapUtil;
import app.chat.LongFormatter;

/**
* Used for accumulating fragmented VP8 packets into full-frames.
**/
public class Vp8Accumulator {

    /** 
    * Adds an RTP packet to be assembled.
    * @return Returned byte[] may be a full VP8 frame or may be null if there is more to 
    * come.
    **/
    public byte[] add(RTPPacket packet) {
        Vp8Fragment fragment = extractFragment(packet);
        // Simple case -- the whole frame is in this packet.
        if (fragment.getFirst() && fragment.getLast()) {
            return fragment.getData();
        }
        else {
            String timestamp = LongFormatter.format(packet.getTimestamp());
            
            Holder<Vp8FragmentedPacket> holder = new Holder<Vp8FragmentedPacket>(null);
            boolean found = HashMapUtil.getInto(_fragmentedPacketsMap, timestamp, holder);
            Vp8FragmentedPacket fragmentedPacket = holder.getValue();
            if (found) {
                fragmentedPacket.add(fragment);
                if (fragmentedPacket.getIsComplete()) {
                    HashMapUtil.remove(_fragmentedPacketsMap, timestamp);
                    return fragmentedPacket.assemble();
                }
            }
            else {
                HashMapUtil.asMap(_fragmentedPacketsMap).put(timestamp, new Vp8FragmentedPacket(fragment));
            }
        }
        return null;
    }

    /** 
    * Clears any old fragment packets that can't be reassembled.
    * @return Returns the number of packets cleared.
    **/
    public int clearAged() {
        int removed = 0;
        ArrayList<String> keys = new ArrayList<String>();
        for (String key : HashMapUtil.keySet(_fragmentedPacketsMap)) {
            keys.add(key);
        }
        for (String key : keys) {
            Vp8FragmentedPacket fragmentedPacket = HashMapUtil.asMap(_fragmentedPacketsMap).get(key);
            fragmentedPacket.increaseAge();
            if (fragmentedPacket.getIsAged()) {
                HashMapUtil.remove(_fragmentedPacketsMap, key);
                removed ++;
            }
        }
        return removed;
    }

    private Vp8Fragment extractFragment(RTPPacket packet) {
        Vp8Packet vp8Packet = Vp8Packet.parseBytes(packet.getPayload());
        Vp8Fragment fragment = new Vp8Fragment();
        fragment.setFirst(vp8Packet.getStartOfPartition());
        fragment.setLast(packet.getMarker());
        fragment.setSequenceNumber(packet.getSequenceNumber());
        fragment.setData(vp8Packet.getPayload());
        return fragment;
    }

    private HashMap<String, Vp8FragmentedPacket> _fragmentedPacketsMap;

    public Vp8Accumulator() {
        _fragmentedPacketsMap = new HashMap<String, Vp8FragmentedPacket>();
    }


}
