/*
 * Returns the path of the app's private data directory, taken from the application info of the
 * app-wide context.
 */
package com.renralia.util;

import com.renralia.application.VLKoiApp;

/**
 * 端末ストレージユーティリティ
 */
public final class VLDeviceStrageUtil {

    private VLDeviceStrageUtil() {
    }

    /**
     * アプリのデータディレクトリ
     *
     * @return データディレクトリのパス
     */
    public static String getDataDir() {
        return VLKoiApp.getContext().getApplicationInfo().dataDir;
    }
}
