package com.torvizo.wkhelper.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 内外部存储空间
 */
public final class StorageUtils {
    /**
     * 外部存储是否可用
     *
     * @return true 可用
     */
    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 内部存储剩余空间
     *
     * @return 存储空间大小（byte）
     */
    public static long getDataAvailableSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 内部存储总空间
     *
     * @return 存储空间大小（byte）
     */
    public static long getDataTotalSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 获取外部存储剩余空间
     *
     * @return 存储空间大小（byte），若无则-1
     */
    public static long getExternalAvailableSize() {
        if (isExternalStorageMounted()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            return availCount * blockSize;
        }

        return -1;
    }

    /**
     * 外部 存储总空间
     *
     * @return 存储空间大小（byte），若无则-1
     */
    public static long getExternalTotalSize() {
        if (isExternalStorageMounted()) {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            long size = statFs.getBlockSize();
            long count = statFs.getBlockCount();
            return size * count;
        }

        return -1;
    }
}
