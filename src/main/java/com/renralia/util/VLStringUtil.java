/*
 * String helpers for locale-independent lower-casing, turning booleans into text, building CGI
 * query strings and UTF-8 URL encoding.
 */
package com.renralia.util;

import com.renralia.define.VLCgiParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/**
 * 文字列ユーティリティ
 */
public final class VLStringUtil {

    private VLStringUtil() {
    }

    public static String toLowerCase(String value) {
        // Locale.ENGLISH keeps keys such as "font_file_path" stable under locales like Turkish,
        // where "I" lowercases to a dotless i.
        return value.toLowerCase(Locale.ENGLISH);
    }

    public static String convertBooleanToString(boolean value) {
        return String.valueOf(value);
    }

    /**
     * URLにCGIパラメータを連結する。値はURLエンコードし、nullは空文字とする。
     *
     * @param url      URL
     * @param paramMap パラメータ
     * @return パラメータ付きURL
     */
    public static String concatenateCgiParam(String url, Map<VLCgiParam, Object> paramMap) {
        StringBuilder builder = new StringBuilder(url);
        // The first pair follows "?" and later ones "&", in the map's iteration order, e.g.
        // url?dlap_uid=user1&buy_route=2. Keys are appended as is; only values are encoded, and
        // null becomes an empty value.
        String separator = "?";
        for (Map.Entry<VLCgiParam, Object> entry : paramMap.entrySet()) {
            Object value = entry.getValue();
            builder.append(separator).append(entry.getKey().getParam()).append('=')
                    .append(encode(value == null ? "" : String.valueOf(value)));
            separator = "&";
        }
        return builder.toString();
    }

    /**
     * UTF-8でURLエンコードする。
     *
     * @param value 値
     * @return エンコード後の値
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
