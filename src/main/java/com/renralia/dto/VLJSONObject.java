/*
 * Wraps org.json's JSONObject so that bad input does not throw on reads. create falls back to an
 * empty object, a missing string key gives null, and a missing or non-numeric number gives 0.
 */
package com.renralia.dto;

import com.renralia.define.VLUnityParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONオブジェクト<br>
 * 取得できない値はnull（文字列）または0（数値）を返す。
 */
public class VLJSONObject {

    private final JSONObject json;

    private VLJSONObject(JSONObject json) {
        this.json = json;
    }

    /**
     * JSON文字列から生成する。null、または解析できない文字列は空のオブジェクトになる。
     *
     * @param jsonString JSON文字列
     * @return VLJSONObject
     */
    public static VLJSONObject create(String jsonString) {
        JSONObject json;
        try {
            // Null input is caught together with parse errors, so both produce an empty object.
            json = new JSONObject(jsonString);
        } catch (JSONException | NullPointerException e) {
            json = new JSONObject();
        }
        return new VLJSONObject(json);
    }

    public String getString(String key) {
        // has() separates a missing key, which gives null, from a present one; optString turns
        // non-string values into text, e.g. 5 gives "5".
        return json.has(key) ? json.optString(key) : null;
    }

    public String getString(VLUnityParam param) {
        return getString(param.getParam());
    }

    public int getInt(String key) {
        // optInt also converts numeric strings, e.g. "12" gives 12, and gives 0 when the key is
        // absent or the value can't be read as a number.
        return json.optInt(key, 0);
    }

    public int getInt(VLUnityParam param) {
        return getInt(param.getParam());
    }

    public long getLong(String key) {
        return json.optLong(key, 0L);
    }

    /**
     * Only "true", ignoring case, gives true; a missing key reads as null and so gives false.
     */
    public boolean getStringToBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
