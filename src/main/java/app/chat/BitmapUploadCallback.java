/*
 * Receives a string result, writes the held Bitmap as a PNG into a fixed-name file in the app's
 * cache directory, then builds a FileUploadRequest for that file. The request gets the activity's
 * session token and user id, the stored file name, a string produced by decodeString, and a
 * BitmapUploadListener wrapping this callback. The activity, bitmap and file name are fixed at
 * construction, and the body passed to onResult is not read.
 */
package app.chat;

import android.graphics.Bitmap;

import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUploadCallback implements StringResultCallback {
    final ImagePagerOtheruserActivity activity;
    private final Bitmap bitmap;
    private final String fileName;
    /**
     * Byte table filled once by the static block below; decodeString walks it, and onResult reads
     * entry 7 to form decodeString's arguments.
     */
    private static final byte[] encodedKey;
    static {
        byte[] encodedKey0 = new byte[43];
        encodedKey0[0] = (byte)(0x3b);
        encodedKey0[1] = (byte)(0x84);
        encodedKey0[2] = (byte)(0x73);
        encodedKey0[3] = (byte)(0x82);
        encodedKey0[4] = (byte)(0xf6);
        encodedKey0[5] = (byte)(0x02);
        encodedKey0[6] = (byte)(0x06);
        encodedKey0[7] = (byte)(0xff);
        encodedKey0[8] = (byte)(0x3b);
        encodedKey0[9] = (byte)(0x0d);
        encodedKey0[10] = (byte)(0x02);
        encodedKey0[11] = (byte)(0xb7);
        encodedKey0[12] = (byte)(0x1b);
        encodedKey0[13] = (byte)(0xf5);
        encodedKey0[14] = (byte)(0x09);
        encodedKey0[15] = (byte)(0xfa);
        encodedKey0[16] = (byte)(0x02);
        encodedKey0[17] = (byte)(0x0e);
        encodedKey0[18] = (byte)(0xfd);
        encodedKey0[19] = (byte)(0x09);
        encodedKey0[20] = (byte)(0xef);
        encodedKey0[21] = (byte)(0x48);
        encodedKey0[22] = (byte)(0xcd);
        encodedKey0[23] = (byte)(0xf6);
        encodedKey0[24] = (byte)(0x04);
        encodedKey0[25] = (byte)(0x40);
        encodedKey0[26] = (byte)(0xb7);
        encodedKey0[27] = (byte)(0x1b);
        encodedKey0[28] = (byte)(0xf5);
        encodedKey0[29] = (byte)(0x09);
        encodedKey0[30] = (byte)(0x3a);
        encodedKey0[31] = (byte)(0xf0);
        encodedKey0[32] = (byte)(0xf7);
        encodedKey0[33] = (byte)(0xfe);
        encodedKey0[34] = (byte)(0x0a);
        encodedKey0[35] = (byte)(0xfb);
        encodedKey0[36] = (byte)(0x22);
        encodedKey0[37] = (byte)(0xdc);
        encodedKey0[38] = (byte)(0x0e);
        encodedKey0[39] = (byte)(0xfe);
        encodedKey0[40] = (byte)(0x08);
        encodedKey0[41] = (byte)(0x08);
        encodedKey0[42] = (byte)(0x14);
        encodedKey = encodedKey0;
    }
    private static int seed;
    static {
        BitmapUploadCallback.seed=223;
    }

    public BitmapUploadCallback(ImagePagerOtheruserActivity activity, Bitmap bitmap, String fileName) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.fileName = fileName;
    }

    @Override
    public void onResult(String body) {
        try {
            // createNewFile leaves an existing file in place, and the FileOutputStream below
            // truncates it, so each call replaces the image written by the previous one.
            File images = activity.getBaseContext().getCacheDir();
            images = new File(images, "1_1_94C4D38C50BF6DE4D6A50C46F87CEBA35D43EF3F");
            images.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality argument of 0 for this
            // format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(images);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            // val and val2 hold the same value, derived from encodedKey[7]; passed as all three
            // decodeString arguments, it sets the output length, the start value and the key
            // offset together.
            byte val = (byte)(BitmapUploadCallback.encodedKey[7]+1);
            byte val2 = (byte)val;
            // A failure in any step above, from file creation to compression or writing, jumps to
            // the catch block, so no request is built.
            FileUploadRequest fReq = new FileUploadRequest(activity.session.getAccessToken(), activity.session.getUserId(), images, fileName, decodeString((byte)val, (byte) val2, (byte) val2).intern(), new BitmapUploadListener(this));

        } catch (Exception e) {
        }
    }
    /**
     * Builds a byte array of length 40 - 3*s whose first byte is 104 - 4*i; each later byte is the
     * previous value minus encodedKey[i4] plus 2, with i4 starting at 4*s2 + 4 and advancing one
     * per byte, so the key must hold every index up to i4 plus the length minus 2.
     */
    private static String decodeString(int i, short s, short s2) {
        byte[] bArr = new byte[((s * -3) + 40)];
        int i2 = (i * -4) + 104;
        int i4 = (s2 * 4) + 4;
        int i5 = 0;
        if (BitmapUploadCallback.encodedKey == null) {
            i2 = i2 + -i4 + 2;
            i4++;
        }
        while (true) {
            // The cast keeps only the low 8 bits, and String(bytes, 0) maps each byte to the char
            // with that unsigned value.
            bArr[i5] = (byte) i2;
            if (i5 == bArr.length - 1) {
                return new String(bArr, 0);
            }
            i5++;
            i2 = i2 + -BitmapUploadCallback.encodedKey[i4] + 2;
            i4++;
        }
    }
}
