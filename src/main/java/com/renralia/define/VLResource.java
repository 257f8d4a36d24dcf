/*
 * Names string resources whose key is the constant name in lower case, e.g. FONT_FILE_PATH gives
 * "font_file_path".
 */
package com.renralia.define;

import com.renralia.util.VLStringUtil;

/**
 * 文字列リソースを定義する列挙型.
 */
public enum VLResource implements IVLResource {

  /**
   * フォントファイルのパス（assets内）.
   */
  FONT_FILE_PATH,

  /**
   * リマーケティングのコンバージョンID.
   */
  REMARKETING_CONVERSION_ID;

  /**
   * {@inheritDoc}
   */
  @Override
  public String getKey() {
    return VLStringUtil.toLowerCase(name());
  }
}
