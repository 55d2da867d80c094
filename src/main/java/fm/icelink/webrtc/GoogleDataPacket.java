/*
 * Frames data-channel payloads. On the wire, each packet is four zero reserved bytes, then a flags
 * byte (0x20 always, 0x01 for start and 0x02 for end of partition), then the payload. packetize
 * splits a message into nearly equal fragments of up to 1045 payload bytes. parseBytes reads one
 * packet back. depacketize joins the payloads of an ordered list of fragments into the message.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.MathUtil;

public class GoogleDataPacket {
    // 1050 B
    public static int _maxPacketSize = 1050;

    private static byte _zeroByte = 0x00;

    private static byte[] _reservedBytes = new byte[] {
        _zeroByte,
        _zeroByte,
        _zeroByte,
        _zeroByte
    };

    /**
     * Works in two passes: it first adds up the payload lengths, then copies each payload in array
     * order; an empty array gives an empty buffer.
     */
    public static byte[] depacketize(GoogleDataPacket[] packets) {
        int bufferLength = 0;
        for (GoogleDataPacket packet : packets) {
            bufferLength += ArrayHelper.length(packet.getPayload());
        }
        int bufferOffset = 0;
        byte[] buffer = new byte[bufferLength];
        for (GoogleDataPacket packet : packets) {
            ByteArrays.copy(packet.getPayload(), 0, buffer, bufferOffset, ArrayHelper.length(packet.getPayload()));
            bufferOffset += ArrayHelper.length(packet.getPayload());
        }
        return buffer;
    }

    public byte[] getBytes() {
        return getBytes(this);
    }

    public static byte[] getBytes(GoogleDataPacket packet) {
        ByteWriter __byteWriter = new ByteWriter();
        __byteWriter.write(_reservedBytes);
        // A message that fits in one fragment gets flags 0x23, with both the start and end bits
        // set.
        int __flags = 0x20;
        if (packet.getStartOfPartition()) {
            __flags = __flags | 0x01;
        }
        if (packet.getEndOfPartition()) {
            __flags = __flags | 0x02;
        }
        __byteWriter.write((byte)__flags);
        __byteWriter.write(packet.getPayload());
        return __byteWriter.toByteArray();
    }

    private boolean _endOfPartition;
    private byte[] _payload;
    private boolean _startOfPartition;

    public boolean getEndOfPartition() {
        return _endOfPartition;
    }

    public byte[] getPayload() {
        return _payload;
    }

    public boolean getStartOfPartition() {
        return _startOfPartition;
    }

    public static GoogleDataPacket[] packetize(byte[] payload) {
        int payloadOffset = 0;
        ArrayList<GoogleDataPacket> packets = new ArrayList<GoogleDataPacket>();
        // 1045 == 1050 - 4 (reserved) - 1 (flags)
        int numFragments = (int)MathUtil.ceil(((double)ArrayHelper.length(payload) / (double)1045));
        // An empty payload gives zero fragments, which is forced to one so an empty message still
        // sends one packet marked as both start and end.
        if (numFragments == 0) {
            numFragments = 1;
        }
        // Continuing the example, 2500 / 3 = 833 with remainder 1, so the fragments are 834, 833
        // and 833 bytes; the earliest fragments take the extra bytes.
        int length = ArrayHelper.length(payload) / numFragments;
        int remainder = ArrayHelper.length(payload) - (length * numFragments);
        for (int i = 0; i < numFragments; i++) {
            int fragmentLength = length;
            if (i < remainder) {
                fragmentLength++;
            }
            GoogleDataPacket packet = new GoogleDataPacket();
            packet.setStartOfPartition(i == 0);
            packet.setEndOfPartition(i == numFragments - 1);
            packet.setPayload(ByteArrays.copyRange(payload, payloadOffset, fragmentLength));
            packets.add(packet);
            payloadOffset += fragmentLength;
        }
        GoogleDataPacket[] packetsArray = packets.toArray(new GoogleDataPacket[0]);
        return packetsArray;
    }

    public static GoogleDataPacket parseBytes(byte[] bytes) {
        GoogleDataPacket packet = null;
        // Input shorter than the 5-byte prefix gives null.
        if (ArrayHelper.length(bytes) >= 4 + 1) {
            byte byteValue;
            packet = new GoogleDataPacket();
            // The reserved bytes are skipped unread, and the 0x20 flag is not checked.
            int offset = 4;
            byteValue = bytes[offset++];
            if ((byteValue & 0x01) == 0x01) {
                packet.setStartOfPartition(true);
            }
            if ((byteValue & 0x02) == 0x02) {
                packet.setEndOfPartition(true);
            }
            packet.setPayload(ByteArrays.copyFrom(bytes, offset));
        }
        return packet;
    }

    public void setEndOfPartition(boolean value) {
        _endOfPartition = value;
    }

    public void setPayload(byte[] value) {
        _payload = value;
    }

    public void setStartOfPartition(boolean value) {
        _startOfPartition = value;
    }
}
