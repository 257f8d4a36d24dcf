/*
 * Checks whether the free space on the data partition reaches a threshold given in megabytes.
 */
package com.renralia.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 容量チェックユーティリティ
 */
public final class VLMemoryUtil {

    private VLMemoryUtil() {
    }

    /**
     * データ領域の空き容量がボーダー以上あるか
     *
     * @param borderSize ボーダー（MB）
     * @return true:足りている false:足りない
     */
    @SuppressWarnings("deprecation")
    public static boolean checkLowMemory(int borderSize) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // The cast to long before multiplying avoids int overflow; e.g. a border of 100 needs at
        // least 104,857,600 available bytes.
        long available = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        return available >= borderSize * 1024L * 1024L;
    }
}
