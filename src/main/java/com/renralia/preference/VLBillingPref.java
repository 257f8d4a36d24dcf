/*
 * Keeps the state of one purchase in the "vl_billing" SharedPreferences file, one String key per
 * field, so it outlives the buy screen and process restarts. Each getter returns null for a key
 * never written, and each setter commits through VLPreference. clear() drops every key of the file
 * at once.
 */
package com.renralia.preference;

/**
 * 課金処理のPreferences.
 */
public final class VLBillingPref {

  /**
   * The file name used by all keys here and by clear(); the test writes order_id and receipt_data
   * into this same file directly.
   */
  private static final String NAME = "vl_billing";

  private VLBillingPref() {
  }

  public static String getProductNumber() {
    return VLPreference.getString(NAME, "product_number");
  }

  public static void setProductNumber(String value) {
    VLPreference.putString(NAME, "product_number", value);
  }

  public static String getReturnObjectName() {
    return VLPreference.getString(NAME, "return_object_name");
  }

  public static void setReturnObjectName(String value) {
    VLPreference.putString(NAME, "return_object_name", value);
  }

  public static String getReturnMethodName() {
    return VLPreference.getString(NAME, "return_method_name");
  }

  public static void setReturnMethodName(String value) {
    VLPreference.putString(NAME, "return_method_name", value);
  }

  public static String getBuyRoute() {
    return VLPreference.getString(NAME, "buy_route");
  }

  public static void setBuyRoute(String value) {
    VLPreference.putString(NAME, "buy_route", value);
  }

  public static String getPurchaseData() {
    return VLPreference.getString(NAME, "purchase_data");
  }

  public static void setPurchaseData(String value) {
    VLPreference.putString(NAME, "purchase_data", value);
  }

  public static String getSignatureData() {
    return VLPreference.getString(NAME, "signature_data");
  }

  public static void setSignatureData(String value) {
    VLPreference.putString(NAME, "signature_data", value);
  }

  public static String getBuyType() {
    return VLPreference.getString(NAME, "buy_type");
  }

  public static void setBuyType(String value) {
    VLPreference.putString(NAME, "buy_type", value);
  }

  public static String getBuyTempData() {
    return VLPreference.getString(NAME, "buy_temp_data");
  }

  public static void setBuyTempData(String value) {
    VLPreference.putString(NAME, "buy_temp_data", value);
  }

  /**
   * This class only reads order_id and receipt_data; it has no setters for them.
   */
  public static String getOrdeId() {
    return VLPreference.getString(NAME, "order_id");
  }

  public static String getReceiptData() {
    return VLPreference.getString(NAME, "receipt_data");
  }

  /**
   * 課金処理の情報をすべて消去する.
   */
  public static void clear() {
    // Removes every key of the file, including order_id and receipt_data; commit blocks until the
    // change is written.
    VLPreference.get(NAME).edit().clear().commit();
  }
}
