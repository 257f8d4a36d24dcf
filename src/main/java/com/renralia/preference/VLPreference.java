/*
 * Package-private helpers that open a named private SharedPreferences file through the app context
 * and read or write String values, giving null for an absent key.
 */
package com.renralia.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.application.VLKoiApp;

/**
 * アプリのSharedPreferencesを読み書きする共通処理.
 */
final class VLPreference {

  private VLPreference() {
  }

  static SharedPreferences get(String name) {
    return VLKoiApp.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  static String getString(String name, String key) {
    return get(name).getString(key, null);
  }

  static void putString(String name, String key, String value) {
    get(name).edit().putString(key, value).commit();
  }
}
