/*
 * Decodes Base64 text into a UTF-8 string, giving null when the input is not valid Base64.
 */
package com.renralia.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 決済APIの応答を復号するユーティリティ
 */
public final class VLSecurityUtil {

    private VLSecurityUtil() {
    }

    /**
     * Base64で符号化されたUTF-8文字列を戻す。
     *
     * @param value 符号化された文字列
     * @return 文字列。復号できない場合はnull
     */
    public static String decode(String value) {
        try {
            // Base64.decode throws IllegalArgumentException on bad input; UTF-8 is always
            // available, but the String constructor declares UnsupportedEncodingException.
            return new String(Base64.decode(value, Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return null;
        }
    }
}
