/*
 * Static helpers that build server URLs by joining decoded fragments around a caller's path or
 * image id. Two MediaStore helpers sit alongside them: insertBitmap saves a bitmap to the gallery
 * and returns its content Uri, and getImagePath reads one column from the first row of a content
 * query. Every fragment comes from decodeKey over the one static table.
 */
package app.chat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public class UrlHelper {
    private static final byte[] keyBytes;
    private static int keyOffset;

    static {
        keyBytes = new byte[]{93, 54, -47, 26, -57, 0, -15, 13, -4, 3, 2, 51, -40, 4, -13, 13, -2, 14, -4, 4, -48, 17, -17, 4, 16, -11, 11, 7, 41, -3, 5, -17, 21, -10, 2, 6, -1, 59, 13, 2, -73, 27, -11, 9, -6, 2, 14, -3, 9, -17, 72, -51, -10, 4, 64, -73, 27, -11, 9, 58, -21, 25, -22, 4, -13, 6, 0, 5, 11, -1, -2, 8, 26, -10, 2, 6, -1, 59, 13, 2, -73, 27, -11, 9, -6, 2, 14, -3, 9, -17, 72, -51, -10, 4, 64, -73, 27, -11, 9, 58, -16, -9, -2, 10, -5, 34, -22, 4, -13, 21, -9, 1, 6, 28, -10, 2, 6, -1, 59, 13, 2, -73, 27, -11, 9, -6, 2, 14, -3, 9, -17, 72, -51, -10, 4, 64, -73, 27, -11, 9, 58, -22, -9, 5, -4, 7, -7, 44, -22, -9, 11, -2, 8, 26, 2, -14, -32, 0, -15, 13, -4, 3, 2, 51, -40, 4, -13, 13, -2, 14, -4, 4, 65, -65, -2, 14, -4, 4, 0, -12, 14, 7, 41};
        keyOffset = 16;
    }

    public static String buildFullUrl(String path) {
        // The path goes between a decoded query fragment and a decoded suffix, with no encoding,
        // and a decoded base is then put in front.
        String query = decodeKey(keyBytes[61], (byte) -keyBytes[6], keyBytes[30]) + path + decodeKey(keyBytes[5], keyBytes[36], (byte) -keyBytes[179]);
        return decodeKey((byte) (keyBytes[172] + 1), keyBytes[113], (short) 36) + query;
    }

    public static String buildPath(String path) {
        return decodeKey((byte) (keyBytes[172] + 1), (short) 109, keyBytes[172]) + path;
    }

    public static String buildApiUrl(String path) {
        // The arguments are the same as in buildFullUrl, so for the same path both methods return
        // the same string.
        String query = decodeKey(keyBytes[61], (byte) -keyBytes[6], keyBytes[30]) + path + decodeKey(keyBytes[5], keyBytes[36], (byte) -keyBytes[179]);
        return decodeKey((byte) (keyBytes[172] + 1), keyBytes[113], (short) 36) + query;
    }

    public static String buildImageUrl(String imageId) {
        // imageId is appended as given, without URL encoding.
        String link = "?actionn=getimage&guid=" + imageId;
        final byte start = (byte) (keyBytes[172] + 1);
        return decodeKey(start, (byte) (start + 2), (short) 37) + link;
    }

    public static Uri insertBitmap(Context context, Bitmap bitmap) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        final String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        // insertImage returns null when the insert fails, and that null is passed on instead of
        // being parsed.
        return inserted == null ? null : Uri.parse(inserted);
    }

    public static String getImagePath(final Context context, final Uri uri) {
        final Cursor query = context.getContentResolver().query(uri, null, null, null, null);
        try {
            // Only the first row is read. The column is found by a decoded name, and finally
            // closes the cursor even if reading throws.
            query.moveToFirst();
            final byte start = (byte) -keyBytes[4];
            return query.getString(query.getColumnIndex(new String(decodeKey(start, (byte) (start & 0x5E), keyBytes[5]))));
        } finally {
            query.close();
        }
    }

    // Rebuilds a string from the encoded byte table.
    private static String decodeKey(final int start, final short offset, final short size) {
        // The output length is size + 5 and the first byte is start + 38. The table is read from
        // offset + 4 onward.
        int length = size + 5;
        byte[] data = keyBytes;
        int pos = 0;
        int value = start + 38;
        int index = offset + 4;
        byte[] out = new byte[length];
        if (data == null) {
            value = index + -value + 2;
        }
        while (true) {
            int current = pos;
            index++;
            pos++;
            out[current] = (byte) value;
            if (pos == length) {
                return new String(out, 0).intern();
            }
            // Each further byte subtracts the next table entry and adds 2.
            value = value + -data[index] + 2;
        }
    }
}
