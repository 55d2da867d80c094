/*
 * Configures Universal Image Loader for the chat screens and provides bitmap helpers around it.
 * The loader's decoder, VideoThumbnailDecoder, sends keys that look like video files to a path
 * that builds a scaled frame with a centred play icon, and hands every other key to a stock
 * BaseImageDecoder. Other helpers encode bitmaps as Base64 JPEG, insert them into the media store,
 * and read one column from a content URI. Several strings are rebuilt at run time by decodeString
 * from the static byte table, so that table and the arguments passed at each call site must stay
 * in step.
 */
package app.chat;

import java.io.IOException;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ImageUtils {

    public static Bitmap createVideoThumbnail(String videoPath) {

        // ThumbnailUtils wants a plain file path, so the scheme prefix is removed; replace drops
        // every occurrence, not only a leading one.
        if (videoPath.contains("file://")) {
            videoPath = videoPath.replace("file://", "");
        }

        // ThumbnailUtils returns null when no frame can be read, and this method passes that null
        // on.
        return ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Images.Thumbnails.MINI_KIND);

    }


    public static ImageLoaderConfiguration createImageLoaderConfig(Context context) {

        // Allows a 2 MB LRU memory cache of decoded images at most 300x800 each, with five worker
        // threads. LIFO order loads the most recently requested image first.
        // BaseImageDecoder(false) is the fallback for non-video keys and has its logging turned
        // off.
        return new ImageLoaderConfiguration.Builder(context)
            .memoryCacheExtraOptions(300, 800)

            .threadPoolSize(5)

            .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPriority(5)

                .denyCacheImageMultipleSizesInMemory()

            .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .writeDebugLogs()

                .defaultDisplayImageOptions(ImageOptions.defaultOptions)

                .imageDecoder(new VideoThumbnailDecoder(context, new BaseImageDecoder(false)))

            .denyCacheImageMultipleSizesInMemory()

            .denyCacheImageMultipleSizesInMemory()

            .imageDownloader(new ImageDownloader(context))
            .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

    }

    /**
     * Quality 100 JPEG drops any alpha channel. Base64.DEFAULT inserts line breaks into the
     * output, so callers that need a single line must strip them.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String imageB64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return imageB64;
    }


    /**
     * Stores the bitmap in the shared image collection with the title "Title" and no description,
     * and returns the content URI of the new row.
     */
    public static Uri insertBitmapImage(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage returns null when the insert fails, and so does this.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    public static String getStringFromUri(Context context, Uri photoUri) {
        // A null projection fetches all columns. Reading needs a cursor with at least one row, and
        // the column name comes from decodeString.
        Cursor cu = context.getContentResolver().query(
                photoUri, null, null, null, null);
        try {
            cu.moveToFirst();

            return cu.getString(cu.getColumnIndex(decodeString((byte) encodedBytes[4], (byte) -encodedBytes[61], (byte) encodedBytes[5]).intern()));
        } finally {
            // The cursor is closed in finally, so it is released even when moveToFirst or
            // getString throws.
            cu.close();
        }
    }


    public static String wrapPath(String path) {
        // The result is built in three steps: a decoded prefix, then the path, then a decoded
        // suffix, and finally a second decoded prefix in front of all of that.
        path = new StringBuilder(decodeString((byte) -encodedBytes[61], (byte) -encodedBytes[24], (byte) -encodedBytes[30]).intern()).append(path).toString();
        byte b = (byte) encodedBytes[5];
        path += decodeString(b, b, (byte) (b | 0xc)).intern();
        // This argument is derived from the mutable static threshold, so changing threshold
        // changes the prefix produced here.
        return new StringBuilder(decodeString((byte) (threshold & 0x147), 29, 36).intern()).append(path).toString();
    }


    /**
     * An ImageDecoder that recognises video keys by their file extension. Only the mime type from
     * MimeTypeMap decides which of the two paths a key takes.
     */
    public static class VideoThumbnailDecoder implements ImageDecoder {

        private final BaseImageDecoder fallbackDecoder;
        /**
         * Held weakly so that the long-lived loader configuration does not keep an Activity alive.
         * drawPlayIcon calls get() without a check, so the Context must still be reachable
         * whenever a video is decoded.
         */
        private final Reference<Context> contextRef;

        public VideoThumbnailDecoder(Context context, BaseImageDecoder imageDecoder) {
            if (imageDecoder == null) {
                throw new NullPointerException("Image decoder can't be null");
            }
            this.contextRef = new WeakReference<Context>(context);
            this.fallbackDecoder = imageDecoder;
        }



        @Override
        public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
            // An empty or null key yields no bitmap and never reaches either decoder.
            if (TextUtils.isEmpty(imageDecodingInfo.getImageKey())) {
                return null;
            }

            // Loader keys carry a trailing "_<w>x<h>", as in "clip.mp4_300x800", and it has to be
            // removed before the extension lookup can see ".mp4".
            String path = stripSizeSuffix(imageDecodingInfo.getImageKey());

            if (isVideo(path)) {
                return decodeVideoThumbnail(imageDecodingInfo.getTargetSize().getWidth(), imageDecodingInfo.getTargetSize().getHeight(), path);
            } else {
                return fallbackDecoder.decode(imageDecodingInfo);
            }
        }


        /**
         * Builds a frame with ThumbnailUtils, shrinks it to fit the target size, and overlays the
         * icon. If no frame can be made it returns null, and the loader treats that as a failed
         * decode.
         */
        private Bitmap decodeVideoThumbnail(int width, int height, String path) {
            if (path == null) {
                return null;
            }
            Bitmap thumb = ImageUtils.createVideoThumbnail(path);
            if (thumb == null) {
                return null;
            }
            Bitmap scaled = scaleBitmap(thumb, width, height);
            thumb.recycle();
            drawPlayIcon(scaled);
            return scaled;
        }



        /**
         * The icon is decoded from resources on every call and drawn centred. For a 300x225 frame
         * and a 64x64 icon the top-left corner is (118, 80).
         */
        private void drawPlayIcon(Bitmap scaled) {
            Canvas canvas = new Canvas(scaled);
            Bitmap playIcon = BitmapFactory.decodeResource(contextRef.get().getResources(), com.welvebex.welvebex.R.drawable.video_icon);
            canvas.drawBitmap(playIcon, scaled.getWidth() / 2 - playIcon.getWidth() / 2, scaled.getHeight() / 2 - playIcon.getHeight() / 2, null);
        }

        private boolean isVideo(String uri) {
            // getFileExtensionFromUrl returns an empty extension for names it cannot parse. The
            // mime lookup then gives null, and the key falls through to the fallback decoder.
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

            if (mimeType == null) {
                return false;
            }

            return mimeType.startsWith("video/");
        }


        /**
         * Picks the smaller of the two ratios so the whole frame fits and the aspect ratio is
         * kept. For 640x480 into 300x800 the ratios are 0.469 and 1.667, so the scale is 0.469 and
         * the output is 300x225. Targets larger than the frame enlarge it, and filtering is off.
         */
        private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
            float widthScale =  (float) width / (float) bitmap.getWidth();
            float heightScale = (float) height / (float) bitmap.getHeight();
            float scale = Math.min(widthScale,  heightScale);
            return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), false);
        }


        private String stripSizeSuffix(String path) {
            // Only a suffix at the very end is removed, so "a_10x10.mp4" is left unchanged.
            return path.replaceFirst("_\\d+x\\d+$", "");
        }
    }
    /**
     * Signed steps that decodeString walks to rebuild strings. Editing, reordering or shortening
     * the table changes every string built from it and can push reads past its end.
     */
    private static final byte[] encodedBytes = {
            89, 124, -83, -54, 57, 0, 15, -13, 4, -3,
            -2, -51, 40, -4, 13, -13, 2, -14, 4, -4,
            48, -17, 17, -4, -16, 11, -11, -7, -41, 3,
            -5, 17, -21, 10, -2, -6, 1, -59, -13, -2,
            73, -27, 11, -9, 6, -2, -14, 3, -9, 17,
            -72, 51, 10, -4, -64, 73, -27, 11, -9, -58,
            21, -25, 22, -4, 13, -6, 0, -5, -11, 1,
            2, -8, -26
    };
    private static int threshold = 250;

    /**
     * The output is keyOffset + 5 bytes long. The first byte is localSeed + 38, and each following
     * byte adds the next table entry plus 2, reading from index cryptoKey + 4 upward. The
     * String(byte[], 0) constructor maps each byte to the char with the same low byte and a zero
     * high byte.
     */
    private static String decodeString(byte localSeed, int cryptoKey, int keyOffset) {
        byte[] currentBytes = encodedBytes;
        int resultLength = keyOffset + 5;
        int position = cryptoKey + 4;
        int index = -1;
        int value = localSeed + 38;
        byte[] resultBytes = new byte[resultLength];
        int lastIndex = resultLength - 1;

        if (currentBytes == null) {
            int start = position;
            position++;
            value = start + lastIndex + 2;
        }

        while (true) {
            index++;
            resultBytes[index] = (byte) value;
            if (index == lastIndex) {
                return new String(resultBytes, 0);
            }
            byte delta = currentBytes[position];
            position++;
            value = value + delta + 2;
        }
    }



}
