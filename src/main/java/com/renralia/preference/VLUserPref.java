/*
 * Keeps the user's dlap_uid in the "vl_user" SharedPreferences file; reading gives null until it
 * has been set.
 */
package com.renralia.preference;

/**
 * ユーザー情報のPreferences.
 */
public final class VLUserPref {

  private static final String NAME = "vl_user";

  private VLUserPref() {
  }

  public static String getDlapUid() {
    return VLPreference.getString(NAME, "dlap_uid");
  }

  public static void setDlapUid(String dlapUid) {
    VLPreference.putString(NAME, "dlap_uid", dlapUid);
  }
}
