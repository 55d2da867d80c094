/*
 * Passes raw audio through as a codec. decode wraps the incoming bytes in an AudioBuffer and
 * encode returns the buffer's bytes, while RTP packetizing and depacketizing go to a
 * BasicAudioPadep made in the constructor. RTCP packets and destroy are ignored.
 */
package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;

public class PcmCodec extends AudioCodec {

    private BasicAudioPadep _padep = null;

    @Override
    public AudioBuffer decode(byte[] data)
    {
        AudioBuffer buffer = new AudioBuffer(data);

        return buffer;
    }

    @Override
    public byte[] depacketize(RTPPacket packet)
    {
        return _padep.depacketize(packet);
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public byte[] encode(AudioBuffer buffer)
    {
        // When the buffer spans its whole array from index 0, the array itself is returned.
        // Otherwise the range given by the buffer's index and length is copied out.
        if (buffer.getIndex() == 0 && ArrayHelper.length(buffer.getData()) == buffer.getLength())
        {
            return buffer.getData();
        }

        return ByteArrays.copyRange(buffer.getData(), buffer.getIndex(), buffer.getLength());
    }

    @Override
    public RTPPacket[] packetize(byte[] data)
    {
        // Packets are cut using the clock rate and packet time held by the base class.
        return _padep.packetize(data, super.getClockRate(), super.getPacketTime());
    }

    public PcmCodec()
    {
        super(20);

        _padep = new BasicAudioPadep();
    }

    @Override
    public void processRTCP(RTCPPacket[] packets)
    {
    }

}
