package fm.icelink.webrtc;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;

/**
 * The VP8 RTP payload (RFC 7741): a payload descriptor, then a piece of the VP8 frame. The
 * descriptor written is the one-byte form |X|R|N|S|R|PID| with only S (start of partition) set on
 * the first piece; on reading, the optional extension bytes (picture ID, TL0PICIDX, TID/KEYIDX)
 * are skipped.
 */
public class Vp8Packet
{
    public static int _maxPacketSize = 1050;

    private boolean _startOfPartition;
    private byte[] _payload;

    public boolean getStartOfPartition()
    {
        return _startOfPartition;
    }

    public byte[] getPayload()
    {
        return _payload;
    }

    /**
     * Splits a frame into pieces of nearly equal size that fit the packet size with the
     * one-byte descriptor. An empty frame gives one empty piece.
     */
    public static Vp8Packet[] packetize(byte[] frame)
    {
        int maxPayload = _maxPacketSize - 1;
        int count = (ArrayHelper.length(frame) + maxPayload - 1) / maxPayload;
        if (count == 0)
        {
            count = 1;
        }
        int length = ArrayHelper.length(frame) / count;
        int remainder = ArrayHelper.length(frame) - (length * count);
        ArrayList<Vp8Packet> packets = new ArrayList<Vp8Packet>();
        int offset = 0;
        for (int i = 0; i < count; i++)
        {
            int pieceLength = i < remainder ? length + 1 : length;
            Vp8Packet packet = new Vp8Packet();
            packet._startOfPartition = i == 0;
            packet._payload = ByteArrays.copyRange(frame, offset, pieceLength);
            packets.add(packet);
            offset += pieceLength;
        }
        return packets.toArray(new Vp8Packet[0]);
    }

    /**
     * Null when the bytes end inside the descriptor.
     */
    public static Vp8Packet parseBytes(byte[] bytes)
    {
        int length = ArrayHelper.length(bytes);
        if (length < 1)
        {
            return null;
        }
        int offset = 0;
        byte first = bytes[offset++];
        if ((first & 0x80) != 0)
        {
            if (offset >= length)
            {
                return null;
            }
            byte extension = bytes[offset++];
            if ((extension & 0x80) != 0)
            {
                // Picture ID: 15 bits when its first bit (M) is set, else 7 bits.
                if (offset >= length)
                {
                    return null;
                }
                offset += (bytes[offset] & 0x80) != 0 ? 2 : 1;
            }
            if ((extension & 0x40) != 0)
            {
                offset++;
            }
            if ((extension & 0x30) != 0)
            {
                offset++;
            }
            if (offset > length)
            {
                return null;
            }
        }
        Vp8Packet packet = new Vp8Packet();
        packet._startOfPartition = (first & 0x10) != 0;
        packet._payload = ByteArrays.copyFrom(bytes, offset);
        return packet;
    }

    public byte[] getBytes()
    {
        byte[] bytes = new byte[1 + ArrayHelper.length(_payload)];
        bytes[0] = (byte)(_startOfPartition ? 0x10 : 0x00);
        ByteArrays.copy(_payload, 0, bytes, 1, ArrayHelper.length(_payload));
        return bytes;
    }
}
