/*
 * Names the data keys Unity passes to Android. Each constant's getParam value comes from one of
 * two constructors: by default it is the constant's identifier passed through
 * VLStringUtil.toLowerCase, and the String constructor sets a custom key. Every constant listed
 * here uses the default constructor, so each key follows its identifier.
 */
package com.renralia.define;

import com.renralia.util.VLStringUtil;

/**
 * Unityから受け取るデータを定義する列挙型.
 */
public enum VLUnityParam {

  /**
   * UnityからAndroidへのデータ（タグ）
   */
  PUT_EXTRA_UNITY_DATA,

  /**
   * UnityからAndroidへのデータ：UID
   */
  DLAP_UID,

  /**
   * UnityからAndroidへのデータ：商品ID
   */
  PRODUCT_NUMBER,

  /**
   * UnityからAndroidへのデータ：各種情報返却先オブジェクト名
   */
  RETURN_OBJECT_NAME,

  /**
   * UnityからAndroidへのデータ：各種情報返却先メソッド名
   */
  RETURN_METHOD_NAME,

  /**
   * UnityからAndroidへのデータ：ダイアログ生成時の表示タイトル
   */
  DIALOG_TITLE,

  /**
   * UnityからAndroidへのデータ：ダイアログ生成時の表示メッセージ
   */
  DIALOG_MESSAGE,

  /**
   * UnityからAndroidへのデータ：ダイアログ生成時のOKボタン表示テキスト
   */
  DIALOG_OK,

  /**
   * UnityからAndroidへのデータ：ダイアログ生成時のNGボタン表示テキスト
   */
  DIALOG_NG,

  /**
   * UnityからAndroidへテキストデータ：ローディング画面表示時のテキスト
   */
  LOADING_MESSAGE,

  /**
   * UnityからAndroidテキストデータ：スクリーンネーム
   */
  SCREEN_NAME,

  /**
   * UnityからAndroidテキストデータ：ディスクスペースボーダー
   */
  DISK_SPACE_BORDER,

  /**
   * UnityからAndroidへログ表示用テキストデータ
   */
  LOG,

  /**
   * UnityからAndroidへ端末の言語に依存しないパッケージ名をもらう為のデータ
   */
  PACKAGE_NAME,

  /**
   * UnityからAndroidへのデータ：処理開始の正常終了
   */
  URL_START,

  /**
   * UnityからAndroidへのデータ：URL
   */
  URL,

  /**
   * UnityからAndroidへのデータ：購入ROUTE
   */
  BUY_ROUTE,

  /**
   * The semicolon sits on its own line so new constants can be appended above it without editing
   * this line.
   */
  ;

  /**
   * パラメータ.
   */
  private String param;

  /**
   * コンストラク.
   */
  private VLUnityParam() {
    // name() is the constant's declared identifier, so renaming a constant also changes the key it
    // maps to.
    this.param = VLStringUtil.toLowerCase(this.name());
  }

  /**
   * 暗黙的に定義されたコンストラクタ以外の値を使用する場合に呼び出すコンストラク.
   * 
   * @param param パラメータ
   */
  private VLUnityParam(String param) {
    // No current constant uses this constructor; a new constant with an argument would get that
    // exact string as its key.
    this.param = param;
  }

  /**
   * パラメータの取得.
   * 
   * @return パラメータ
   */
  public String getParam() {
    // Set once at construction and never changed afterward.
    return this.param;
  }

}
