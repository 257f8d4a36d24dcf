/*
 * Holds a billing response code and message; only code 0 counts as success.
 */
package com.renralia.billing;

/**
 * 課金処理の結果を表すクラス.
 */
public class IabResult {
  /**
   * レスポンスコード（0:成功）.
   */
  int mResponse;

  /**
   * メッセージ.
   */
  String mMessage;

  public IabResult(int response, String message) {
    mResponse = response;
    mMessage = message;
  }

  public boolean isSuccess() {
    return mResponse == 0;
  }
}
