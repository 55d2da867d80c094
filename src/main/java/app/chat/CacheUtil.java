package app.chat;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers for building bitmap cache keys and for finding or removing cache entries by key
 * prefix.
 */
public final class CacheUtil {

    /**
     * Generates the key for the cache based on dimension and key.
     * @param imageKey the new key.
     * @param size a dimension object containing the size of the image.
     * @return a string with the generated key.
     */
    public static String cacheKey(String imageKey, ImageSize size) {
        StringBuilder keyBuilder = new StringBuilder(imageKey);
        keyBuilder.append("_");
        keyBuilder.append(size.getWidth());
        keyBuilder.append("x");
        keyBuilder.append(size.getHeight());
        return keyBuilder.toString();
    }

    /**
     * Returns a new key comparator.
     * @return a new key comparator.
     */
    public static Comparator<String> keyComparator() {
        // Each call returns a new comparator instance.
        return MemoryCacheUtils.createFuzzyKeyComparator();
    }

    /**
     * Returns a list of bitmaps from a cache filtered by prefix.
     * @param keyPrefix the prefix to filter by.
     * @param cache the bitmap cache.
     * @return a list of bitmaps from a cache filtered by prefix.
     */
    public static List<Bitmap> getBitmapsWithPrefix(String keyPrefix, MemoryCache cache) {
        List<Bitmap> matches = new ArrayList<Bitmap>();
        for (String key : cache.keys()) {
            if (key.startsWith(keyPrefix)) {
                matches.add(cache.get(key));
            }
        }
        return matches;
    }

    /**
     * Returns a list of keys from a cache filtered by prefix.
     * @param keyPrefix the prefix to filter by.
     * @param cache the bitmap cache.
     * @return a list of keys from a cache filtered by prefix.
     */
    public static List<String> getKeysWithPrefix(String keyPrefix, MemoryCache cache) {
        List<String> matches = new ArrayList<String>();
        for (String key : cache.keys()) {
            if (key.startsWith(keyPrefix)) {
                matches.add(key);
            }
        }
        return matches;
    }

    /**
     * Removes all the items in a cache that have a matching key to a prefix.
     * @param keyPrefix the prefix to filter by.
     * @param cache the bitmap cache.
     */
    public static void removeWithPrefix(String keyPrefix, MemoryCache cache) {
        // Matching keys are collected first, so removal starts only after the loop over getKeys()
        // has finished.
        List<String> keys = new ArrayList<String>();
        for (String key : cache.keys()) {
            if (key.startsWith(keyPrefix)) {
                keys.add(key);
            }
        }
        for (String key : keys) {
            cache.remove(key);
        }
    }
}
