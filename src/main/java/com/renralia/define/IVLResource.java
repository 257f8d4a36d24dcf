package com.renralia.define;

/**
 * リソースファイルに記載された値のキーを表すインターフェース.
 */
public interface IVLResource {

  /**
   * リソースファイルに記載された値に対するキーを返す.
   *
   * @return キー
   */
  String getKey();
}
