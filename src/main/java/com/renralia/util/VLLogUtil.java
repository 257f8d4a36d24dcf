/*
 * Writes log lines under one tag. Debug and error lines are the concatenation of their arguments,
 * and method start and end lines name the calling class and method found on the stack.
 */
package com.renralia.util;

import android.content.Context;
import android.util.Log;

/**
 * ログ出力ユーティリティ
 */
public final class VLLogUtil {

    /** ログのタグ */
    public static final String TAG = "VLKoi";

    private VLLogUtil() {
    }

    /**
     * デバッグログを出力する。先頭のContextはメッセージに含めない。
     *
     * @param messages メッセージ
     */
    public static void logD(Object... messages) {
        Log.d(TAG, join(messages));
    }

    /**
     * エラーログを出力する。
     *
     * @param messages メッセージ
     */
    public static void logE(Object... messages) {
        Log.e(TAG, join(messages));
    }

    /**
     * 呼び出し元メソッドの開始ログ
     */
    public static void logMethodStart() {
        Log.v(TAG, caller() + " start");
    }

    /**
     * 呼び出し元メソッドの終了ログ
     */
    public static void logMethodEnd() {
        Log.v(TAG, caller() + " end");
    }

    /**
     * Index 2 matches only when caller() is called directly from logMethodStart or logMethodEnd;
     * adding another wrapper layer in between would shift the frame that gets named.
     */
    private static String caller() {
        // [0] this method, [1] logMethodStart or logMethodEnd, [2] their caller
        StackTraceElement element = new Throwable().getStackTrace()[2];
        return element.getClassName() + "#" + element.getMethodName();
    }

    private static String join(Object... messages) {
        StringBuilder builder = new StringBuilder();
        // A Context in the first position is skipped, e.g. logD(activity, "a", 1) logs "a1"; a
        // Context in any later position is appended through its toString.
        for (int i = 0; i < messages.length; i++) {
            if (i == 0 && messages[i] instanceof Context) {
                continue;
            }
            builder.append(messages[i]);
        }
        return builder.toString();
    }
}
