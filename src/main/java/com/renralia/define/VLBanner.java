/*
 * Lists the banner kinds with fixed numeric IDs 1 to 4, read through getId.
 */
package com.renralia.define;

/**
 * リードキャンペーンのバナーを定義する列挙型.
 */
public enum VLBanner {

  NEW(1),

  OLD(2),

  POP(3),

  MOVIE(4);

  /**
   * バナーID.
   */
  private final int id;

  private VLBanner(int id) {
    this.id = id;
  }

  /**
   * バナーIDの取得.
   *
   * @return バナーID
   */
  public int getId() {
    return this.id;
  }
}
