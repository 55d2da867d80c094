package app.chat;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * The image loader's display options the screens share: pictures of users (avatars, the own
 * profile, another user's profile), of groups, and thumbnails. All are kept in memory and on
 * disk, so a picture is fetched once.
 */
public class ImageOptions {
    /** The loader's default (ImageUtils.createImageLoaderConfig). */
    public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    /** A picture as it is, without caching in memory. */
    public static final DisplayImageOptions plainOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).build();
    public static final DisplayImageOptions userOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    public static final DisplayImageOptions avatarOptions = userOptions;
    public static final DisplayImageOptions groupOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    /** Large profile pictures: scaled to the view, two bytes a pixel. */
    public static final DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    public static final DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    public static final DisplayImageOptions videoThumbOptions = thumbOptions;
}
