package com.renralia.define;

/**
 * 実行環境を定義する列挙型.
 */
public enum VLEnvironment {

  /**
   * 本番環境.
   */
  ACTUAL
}
