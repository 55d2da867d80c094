package app.chat;

import jvpx.VpxLibrary;

/**
 * VP8 decoder over the jvpx natives. Hands back one packed BGR24 plane (FOURCC_24BG).
 */
public class Vp8Decoder
{
    private long decoder = VpxLibrary.decoderCreate();
    private long timestamp;

    public boolean decode(byte[] data, int[] width, int[] height, int[] planeCount, byte[][] planes, int[] strides, int[] indexes, int[] lengths, long fourcc)
    {
        if (!VpxLibrary.decoderDecode(decoder, data, width, height, strides, planes, indexes, lengths, new int[planes.length], timestamp++))
        {
            return false;
        }
        planeCount[0] = 1;
        indexes[0] = 0;
        lengths[0] = strides[0] * height[0];
        return true;
    }

    public boolean needsKeyFrame()
    {
        return VpxLibrary.decoderGetNeedsKeyFrame(decoder);
    }

    public void setNeedsKeyFrame(boolean needsKeyFrame)
    {
        VpxLibrary.decoderSetNeedsKeyFrame(decoder, needsKeyFrame);
    }

    public void dispose()
    {
        VpxLibrary.decoderDestroy(decoder);
        decoder = 0;
    }
}
