package com.renralia.billing;

/**
 * HttpPostTaskの結果を受け取るハンドラ.
 */
public interface HttpPostHandler {

  /**
   * 通信成功時.
   *
   * @param response レスポンス本文
   */
  void onPostSuccess(String response);

  /**
   * 通信失敗時.
   *
   * @param errorCode エラーコード（ダイアログに表示する）
   */
  void onPostFailed(String errorCode);
}
