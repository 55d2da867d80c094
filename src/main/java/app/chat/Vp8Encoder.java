package app.chat;

import jvpx.VpxLibrary;

/**
 * VP8 encoder over the jvpx natives. Takes a packed BGR24 frame (FOURCC_RAW) in its first plane.
 */
public class Vp8Encoder
{
    private long encoder = VpxLibrary.encoderCreate();
    private long timestamp;

    public byte[] encode(int width, int height, int rotate, byte[][] planes, int[] strides, int[] indexes, int[] lengths, long fourcc)
    {
        byte[] frame = planes[0];
        if (indexes[0] != 0)
        {
            frame = ByteArrays.copyRange(frame, indexes[0], lengths[0]);
        }
        return VpxLibrary.encoderEncode(encoder, width, height, strides[0], new byte[][] { frame }, indexes, lengths, new int[planes.length], timestamp++);
    }

    public double getQuality()
    {
        return VpxLibrary.encoderGetQuality(encoder);
    }

    public void setQuality(double quality)
    {
        VpxLibrary.encoderSetQuality(encoder, quality);
    }

    public void requestKeyFrame(boolean keyFrame)
    {
        VpxLibrary.encoderSetForceKeyFrame(encoder, keyFrame);
    }

    public void dispose()
    {
        VpxLibrary.encoderDestroy(encoder);
        encoder = 0;
    }
}
