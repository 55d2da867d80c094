/*
 * Supplies byte codes for the data channel reliability types. Each unordered variant passes 128
 * plus its ordered counterpart's value (0, 1 or 2) to ByteArrays.toByte.
 */
package fm.icelink.webrtc;

import app.chat.ByteArrays;

class ReliableChannelType {

    public ReliableChannelType()
    {
    }

    public static byte getDataChannelReliable()
    {
        return (byte) 0;
    }

    public static byte getDataChannelReliableUnordered()
    {
        // 128 is above Byte.MAX_VALUE, so it is passed to ByteArrays.toByte instead of being
        // written as a byte literal.
        return ByteArrays.toByte(128);
    }

    public static byte getDataChannelPartialReliableREXMIT()
    {
        return (byte) 1;
    }

    public static byte getDataChannelPartialReliableREXMITUnordered()
    {
        return ByteArrays.toByte(129);
    }

    public static byte getDataChannelPartialReliableTimed()
    {
        return (byte) 2;
    }

    public static byte getDataChannelPartialReliableTimedUnordered()
    {
        return ByteArrays.toByte(130);
    }

}
