package com.renralia.define;

import com.renralia.util.VLStringUtil;

/**
 * CGIパラメータを定義する列挙型.
 */
public enum VLCgiParam {
  /**
   * JSON文字列.
   */
  JSON_SEND_DATA("ada"),

  /**
   * メンテナンスフラグ.
   */
  MAINTENANCE_FLAG,

  /**
   * アップデートフラグ.
   */
  UPDATE_FLAG,

  /**
   * UID.
   */
  DLAP_UID,

  /**
   * デバイス識別キー.
   */
  DEVICE_IDENTIFIER_KEY,

  /**
   * メールアドレス.
   */
  MAILTO,

  /**
   * データ送信フラグ.
   */
  CHARA_MAIL_FLAG,

  /**
   * 一言メール挿入フラグ.
   */
  MAIL_MAG_FLAG,

  /**
   * BGMフラグ.
   */
  BGM_FLAG,

  /**
   * バナーパターン.
   */
  BANNER_PATTERN_TYPE,

  /**
   * プッシュ通知フラグ.
   */
  TF,

  /**
   * Push通知トークン.
   */
  PUSH_TOKEN,

  /**
   * アプリバージョン.
   */
  APL_VER,

  /**
   * OSバージョン.
   */
  OS_VER,

  /**
   * 端末名.
   */
  DEVICE_NAME,

  /**
   * スタックトレース.
   */
  STACK_TRACES,

  /**
   * 処理結果.
   */
  RESULT,

  /**
   * アプリバージョン.
   */
  APPVER,

  /**
   * 課金情報.
   */
  BUY_ROUTE,

  /**
   * 課金タイプ.
   */
  BUY_TYPE,

  /**
   * ファイル名.
   */
  FIRST_DL_FILE_NAME("file_name"),

  /**
   * データバージョン.
   */
  FIRST_DL_DATA_VERSION("ver"),

  /**
   * サマリーID.
   */
  NEXT_GSTORY_TYPE_ID,

  /**
   * シナリオID.
   */
  NEXT_SCENARIO_ID,

  /**
   * シナリオ識別名.
   */
  NEXT_SCENARIO_NAME,

  /**
   * ストーリービューフラグ.
   */
  NEXT_START_STORY_FLAG,

  /**
   * 季節キャラID.
   */
  NEXT_SCENARIO_SEASON_ID,

  /**
   * シナリオスコア.
   */
  NEXT_SCENARIO_SCORE,

  /**
   * ミニゲームスコア.
   */
  NEXT_SCENARIO_BRANCH_SCORE,

  /**
   * 上様姓.
   */
  FIRST_NAME,

  /**
   * 上様名.
   */
  LAST_NAME,

  /**
   * メールアドレス.
   */
  MAIL_ADDRESS,

  /**
   * 配信ファイル情報最終更新日時.
   */
  DOWNLOAD_FILE_LAST_UPDATE,

  /**
   * キャンペーン表示フラグ.
   */
  CAMPAIGN_DISPLAY_FLAG,

  /**
   * リードキャンペーンNEWバナー画像パス.
   */
  LEAD_NEW_IMG_PATH(String.format("lead_img_path_%s", VLBanner.NEW.getId())),

  /**
   * リードキャンペーンNEWバナーURL.
   */
  LEAD_NEW_URL(String.format("lead_url_%s", VLBanner.NEW.getId())),

  /**
   * リードキャンペーンNEWバナーテキスト.
   */
  LEAD_NEW_TEXT(String.format("lead_txt_%s", VLBanner.NEW.getId())),

  /**
   * リードキャンペーンOLDバナー画像パス.
   */
  LEAD_OLD_IMG_PATH(String.format("lead_img_path_%s", VLBanner.OLD.getId())),

  /**
   * リードキャンペーンOLDバナーURL.
   */
  LEAD_OLD_URL(String.format("lead_url_%s", VLBanner.OLD.getId())),

  /**
   * リードキャンペーンOLDバナーテキスト.
   */
  LEAD_OLD_TEXT(String.format("lead_txt_%s", VLBanner.OLD.getId())),

  /**
   * リードキャンペーンPOPバナー画像パス.
   */
  LEAD_POP_IMG_PATH(String.format("lead_img_path_%s", VLBanner.POP.getId())),

  /**
   * リードキャンペーンPOPバナーURL.
   */
  LEAD_POP_URL(String.format("lead_url_%s", VLBanner.POP.getId())),

  /**
   * リードキャンペーンPOPバナーテキスト.
   */
  LEAD_POP_TEXT(String.format("lead_txt_%s", VLBanner.POP.getId())),

  /**
   * キャンペーン表示間隔.
   */
  POP_DISP_SPAN,

  /**
   * 季節キャラID.
   */
  EXTRA_SEASON_ID,

  /**
   * 季節キャラ追加フラグ.
   */
  EXTRA_FLAG,

  /**
   * 季節ID.
   */
  SEASON_ID,

  /**
   * キャラ.
   */
  CHARA,

  /**
   * 季節キャラID.
   */
  SEASON_CHARA_ID,

  /**
   * キャラ入手可能ステージファイル名.
   */
  CHARA_IMAGE_FILE_NAME,

  /**
   * 季節キャラ入手可能ステージファイル名.
   */
  ROADMAP_CHARA_IMAGE_FILE_NAME,

  /**
   * ジャンル.
   */
  GENRE,

  /**
   * ジャンルID.
   */
  GENRE_ID,

  /**
   * ジャンル表示画像ファイル名.
   */
  GENRE_IMAGE_FILE_NAME,

  /**
   * プロローグフラグ.
   */
  PROLOGUE_FLAG,

  /**
   * プロローグシナリオID.
   */
  PROLOGUE_SCENARIO_ID,

  /**
   * サマリ.
   */
  STORY,

  /**
   * ストーリーID.
   */
  GSTORY_TYPE_ID,

  /**
   * 紹介画像ファイル名.
   */
  STORY_INTRODUCTION_IMAGE_FILE_NAME,

  /**
   * 表示フラグ.
   */
  DISPLAY_FLAG,

  /**
   * 無料ステージ画像・表示ファイル名.
   */
  STORY_FREE_IMAGE_FILE_NAME,

  /**
   * 無料ステージ表示フラグ.
   */
  FREE_DISPLAY_FLAG,

  /**
   * 有料ステージ画像・表示ファイル名.
   */
  STORY_BUY_IMAGE_FILE_NAME,

  /**
   * 有料ステージ購入フラグ.
   */
  BUY_FLAG,

  /**
   * 決済フラグ.
   */
  PAYMENT_FLAG,

  /**
   * アイテムID.
   */
  ITEM_ID,

  /**
   * 購入金額.
   */
  PRODUCT_NUMBER,

  /**
   * 購入時オーダーID.
   */
  ORDER_ID,

  /**
   * 購入情報.
   */
  PURCHASE_DATA,

  /**
   * 購入情報署名.
   */
  SIGNATURE_DATA,

  /**
   * 期間限定表記画像・表示ファイル名.
   */
  DISPLAY_MARK_FILE_NAME,

  /**
   * 表示順.
   */
  SORT_NUMBER,

  /**
   * ランキング表示順.
   */
  RANKING_SORT,

  /**
   * ランキング表示フラグ.
   */
  RANKING_FLAG,

  /**
   * ステージ画像ファイル名.
   */
  STORY_IMAGE_FILE_NAME,

  /**
   * 有料ステージ購入金額.
   */
  END_PRODUCT_NUMBER,

  /**
   * 有料ステージ表示フラグ.
   */
  END_DISPLAY_FLAG,

  /**
   * 有料ステージ決済フラグ.
   */
  END_PAYMENT_FLAG,

  /**
   * 有料ステージ　アイテムID.
   */
  END_ITEM_ID,

  /**
   * 有料ステージ　購入フラグ.
   */
  END_BUY_FLAG,

  /**
   * 有料ステージ購入画像・表示ファイル名.
   */
  END_BUY_IMAGE_FILE_NAME,

  /**
   * 表示フラグ.
   */
  TIPS_DISPLAY_FLAG,

  /**
   * バナー.
   */
  BANNER,

  /**
   * 動画詳細画像パス.
   */
  LEAD_MOVIE_IMG_PATH(String.format("lead_img_path_%s", VLBanner.MOVIE.getId())),

  /**
   * 動画詳細バナーURL.
   */
  LEAD_MOVIE_URL(String.format("lead_url_%s", VLBanner.MOVIE.getId())),

  /**
   * 動画詳細バナーテキスト.
   */
  LEAD_MOVIE_TEXT(String.format("lead_txt_%s", VLBanner.MOVIE.getId())),

  /**
   * Tipsタイプ.
   */
  TIPS_TYPE,

  /**
   * ページ番号.
   */
  PAGE_NO,

  /**
   * アイテムID(レシートデータ)
   */
  RECEIPT_DATA("jElement"),

  /**
   * The semicolon on its own line lets new constants be appended above without touching the
   * previous entry.
   */
  ;

  /**
   * パラメータ.
   */
  private String param;

  /**
   * コンストラク.
   */
  private VLCgiParam() {
    // Default wire name is the lowercased constant name, so renaming a constant changes the
    // parameter sent to the server; e.g. BUY_ROUTE becomes "buy_route". Constants whose server
    // name differs pass it explicitly.
    this.param = VLStringUtil.toLowerCase(this.name());
  }

  /**
   * 暗黙的に定義されたコンストラクタ以外の値を使用する場合に呼び出すコンストラク.
   * 
   * @param param パラメータ
   */
  private VLCgiParam(String param) {
    // Explicit names are used as given, with no lowercasing. The lead_* names are built from
    // VLBanner ids during enum initialization, so VLBanner must be loadable then and its ids
    // fixed; e.g. an id of 1 gives "lead_img_path_1". Two constants yielding the same name would
    // send colliding parameters, so each explicit name and each lowercased constant name must stay
    // unique.
    this.param = param;
  }

  /**
   * パラメータの取得.
   * 
   * @return パラメータ
   */
  public String getParam() {
    return this.param;
  }

}
