package com.renralia.billing;

import com.renralia.dto.VLJSONObject;

/**
 * 購入情報を表すクラス.
 */
public class IabPurchase {
  /**
   * オーダーID.
   */
  String mOrderId;

  /**
   * パッケージ名.
   */
  String mPackageName;

  /**
   * アイテムID.
   */
  String mItemId;

  /**
   * 購入時刻.
   */
  long mPurchaseTime;

  /**
   * 購入時状態.
   */
  int mPurchaseState;

  /**
   * ディベロッパー情報.
   */
  String mDeveloperPayload;

  /**
   * トークン.
   */
  String mToken;

  /**
   * 購入情報.
   */
  String mPurchaseData;

  /**
   * 署名情報.
   */
  String mSignatureData;

  /**
   * コンストラクタ(購入情報指定).
   *
   * @param jsonPurchaseInfo 購入情報(JSON文字列)
   * @param signature 署名情報
   */
  public IabPurchase(String jsonPurchaseInfo, String signature) {
    mPurchaseData = jsonPurchaseInfo;
    // The raw JSON is kept as received so signature checks run against the exact signed bytes, not
    // a re-serialized form.
    VLJSONObject jsonObj = VLJSONObject.create(mPurchaseData);
    mOrderId = jsonObj.getString("orderId");
    mPackageName = jsonObj.getString("packageName");
    mItemId = jsonObj.getString("productId");
    mPurchaseTime = jsonObj.getLong("purchaseTime");
    mPurchaseState = jsonObj.getInt("purchaseState");
    mDeveloperPayload = jsonObj.getString("developerPayload");
    // Fields are read in a fixed set of keys; what a missing key yields depends on VLJSONObject,
    // and only token is given a fallback.
    mToken = jsonObj.getString("token");
    // token が無い場合は purchaseToken を使用する
    if (mToken == null) {
      // If both token and purchaseToken are absent, mToken stays null.
      mToken = jsonObj.getString("purchaseToken");
    }
    mSignatureData = signature;
  }

  /**
   * 返却値：オーダーID.
   *
   * @return オーダーID
   */
  public String getOrderId() {
    return this.mOrderId;
  }

  /**
   * 返却値：パッケージ名.
   *
   * @return パッケージ名
   */
  public String getPackageName() {
    return mPackageName;
  }

  /**
   * 返却値：アイテムID.
   *
   * @return アイテムID
   */
  public String getItemId() {
    return mItemId;
  }

  /**
   * 返却値：購入時刻.
   *
   * @return 購入時刻
   */
  public long getPurchaseTime() {
    return mPurchaseTime;
  }

  /**
   * 返却値：購入時状態.
   *
   * @return 購入時状態
   */
  public int getPurchaseState() {
    return mPurchaseState;
  }

  /**
   * 返却値：ディベロッパー情報.
   *
   * @return ディベロッパー情報
   */
  public String getDeveloperPayload() {
    return mDeveloperPayload;
  }

  /**
   * 返却値：トークン.
   *
   * @return トークン
   */
  public String getToken() {
    return mToken;
  }

  /**
   * 返却値：購入情報.
   *
   * @return 購入情報
   */
  public String getPurchaseData() {
    return mPurchaseData;
  }

  /**
   * 返却値：署名情報.
   *
   * @return 署名情報
   */
  public String getSignatureData() {
    return mSignatureData;
  }

  @Override
  public String toString() {
    // Prints the whole purchase JSON, including the token, so this string should not go to shared
    // logs.
    return "PurchaseInfo:" + mPurchaseData;
  }
}
