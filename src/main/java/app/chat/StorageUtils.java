/*
 * Reports the free space on the primary external storage volume in whole mebibytes, computed as
 * block size times available blocks divided by 1024 * 1024.
 */
package app.chat;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    public static long getAvailableStorageBytes() {

        StatFs fs = new  StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = fs.getBlockSize();
        long availableBlocks = fs.getAvailableBlocks();
        return (blockSize * availableBlocks) / ( 1024 * 1024);

    }

}
