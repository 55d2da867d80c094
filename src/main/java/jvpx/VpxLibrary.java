/*
 * Declares static native decoder and encoder calls backed by the vpxJNI library, which the static
 * block loads after the yuv and vpx libraries. decoderCreate and encoderCreate return long
 * handles, which the other methods in each group take as their first argument. The matching
 * destroy method receives the same handle.
 */
package jvpx;

import app.chat.NativeLibraryLoader;
import jvpx.YuvLoadOptions;

public class VpxLibrary
{
    static
    {
        // All three loads share one try, so any Exception skips the remaining loads and only
        // prints its stack trace. The class still initializes, and native calls whose library did
        // not load then throw UnsatisfiedLinkError.
        try
        {
            NativeLibraryLoader.loadLibrary("jvpx/lib", "yuv", new YuvLoadOptions());
            NativeLibraryLoader.loadLibrary("jvpx/lib", "vpx");
            NativeLibraryLoader.loadLibrary("jvpx/lib", "vpxJNI");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static native long decoderCreate();

    public static native void decoderDestroy(long decoder);

    public static native boolean decoderDecode(long decoder, byte[] data, int[] width, int[] height, int[] stride, byte[][] output,
                                               int[] unusedDataStarts, int[] unusedDataLengths, int[] unusedDataOffsets, long timestamp);

    public static native boolean decoderGetNeedsKeyFrame(long decoder);

    public static native void decoderSetNeedsKeyFrame(long decoder, boolean needsKeyFrame);

    public static native long encoderCreate();

    public static native void encoderDestroy(long encoder);

    public static native byte[] encoderEncode(long encoder, int width, int height, int stride, byte[][] input,
                                              int[] unusedDataStarts, int[] unusedDataLengths, int[] unusedDataOffsets, long timestamp);

    public static native double encoderGetQuality(long encoder);

    public static native void encoderSetQuality(long encoder, double quality);

    public static native void encoderSetForceKeyFrame(long encoder, boolean forceKeyFrame);
}
