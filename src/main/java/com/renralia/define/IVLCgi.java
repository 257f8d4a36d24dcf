/*
 * Describes a CGI endpoint with its parameters, retry limit and timeout.
 */
package com.renralia.define;

import java.util.Map;

/**
 * CGIを表すインターフェース.
 */
public interface IVLCgi {

  String getUrl();

  String getUrlWithParam();

  Map<VLCgiParam, Object> getParamMap();

  int getRetryLimit();

  int getTimeout();
}
