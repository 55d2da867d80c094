package fm.icelink.webrtc;

/**
 * Which packet-mask table ULPFEC uses: masks for random loss, or masks for bursty loss.
 */
public enum FecMaskType
{
    Random,
    Bursty
}
