package fm.icelink.webrtc.applet;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.webrtc.AudioBuffer;
import fm.icelink.webrtc.AudioCodec;
import fm.icelink.webrtc.BasicAudioPadep;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import app.chat.ByteArrays;

/**
 * Opus (RFC 6716) over Concentus, a Java port of libopus. Each 20 ms packet of 16-bit PCM at the
 * codec's rate and channels becomes one Opus packet, carried whole in one RTP packet (RFC 7587).
 * The encoder and decoder are created on first use and released in destroy().
 */
public class OpusCodec extends AudioCodec
{
    /** The largest Opus packet of one frame. */
    private static final int MAX_PACKET_LENGTH = 1275;
    /** The longest Opus packet, 120 ms, in samples per channel at 48 kHz. */
    private static final int MAX_FRAME_SIZE = 5760;

    private BasicAudioPadep _padep;
    private OpusEncoder _encoder;
    private OpusDecoder _decoder;

    public OpusCodec()
    {
        super(20);

        _padep = new BasicAudioPadep();
    }

    @Override
    public byte[] encode(AudioBuffer buffer)
    {
        try
        {
            if (_encoder == null)
            {
                _encoder = new OpusEncoder(super.getClockRate(), super.getChannels(), OpusApplication.OPUS_APPLICATION_VOIP);
            }
            short[] pcm = AudioBuffer.shortsFromBinary(buffer.getData(), buffer.getIndex(), buffer.getLength());
            byte[] packet = new byte[MAX_PACKET_LENGTH];
            int length = _encoder.encode(pcm, 0, pcm.length / super.getChannels(), packet, 0, packet.length);
            return ByteArrays.copyRange(packet, 0, length);
        }
        catch (OpusException ex)
        {
            // encodeInternal logs it.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public AudioBuffer decode(byte[] data)
    {
        try
        {
            if (_decoder == null)
            {
                _decoder = new OpusDecoder(super.getClockRate(), super.getChannels());
            }
            short[] pcm = new short[MAX_FRAME_SIZE * super.getChannels()];
            int samples = _decoder.decode(data, 0, data.length, pcm, 0, MAX_FRAME_SIZE, false);
            return new AudioBuffer(AudioBuffer.binaryFromShorts(pcm, 0, samples * super.getChannels()));
        }
        catch (OpusException ex)
        {
            // decodeInternal logs it.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public byte[] depacketize(RTPPacket packet)
    {
        return _padep.depacketize(packet);
    }

    @Override
    public RTPPacket[] packetize(byte[] data)
    {
        return _padep.packetize(data, super.getClockRate(), super.getPacketTime());
    }

    @Override
    public void processRTCP(RTCPPacket[] packets)
    {
    }

    @Override
    public void destroy()
    {
        _encoder = null;
        _decoder = null;
    }
}
