package fm.icelink.webrtc;

/**
 * What a codec instance is made for.
 */
public enum CodecUsage
{
    Encoder, Decoder, Packetizer
}
