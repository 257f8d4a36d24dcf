/*
 * Reads and writes the server URLs in the "vl_cgi" SharedPreferences file. The retry limit and
 * timeout are only read here and give 0 when unset.
 */
package com.renralia.preference;

/**
 * CGI接続情報のPreferences.
 */
public final class VLCgiPref {

  private static final String NAME = "vl_cgi";

  private VLCgiPref() {
  }

  public static String getUrlStart() {
    return VLPreference.getString(NAME, "url_start");
  }

  public static void setUrlStart(String url) {
    VLPreference.putString(NAME, "url_start", url);
  }

  public static String getUrl() {
    return VLPreference.getString(NAME, "url");
  }

  public static void setUrl(String url) {
    VLPreference.putString(NAME, "url", url);
  }

  public static int getRetryLimit() {
    return VLPreference.get(NAME).getInt("retry_limit", 0);
  }

  public static int getTimeout() {
    return VLPreference.get(NAME).getInt("timeout", 0);
  }
}
