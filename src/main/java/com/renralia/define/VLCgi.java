/*
 * Defines the server CGI endpoints as enum constants that share one URL, retry limit and timeout,
 * all read from VLCgiPref. CONFIRM_RECEIPT overrides getParamMap to gather the user UID and the
 * stored billing order, receipt, route and type. getUrlWithParam joins the URL with that map, so
 * those preference values must be saved before it is called.
 */
package com.renralia.define;

import com.renralia.preference.VLBillingPref;
import com.renralia.preference.VLCgiPref;
import com.renralia.preference.VLUserPref;
import com.renralia.util.VLStringUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * CGIを定義する列挙型.
 */
public enum VLCgi implements IVLCgi {

  /**
   * 課金後に実行されるCGI
   */
  CONFIRM_RECEIPT {
    @Override
    public Map<VLCgiParam, Object> getParamMap() {
      // In an EnumMap, iteration follows VLCgiParam declaration order rather than the order of the
      // put calls below.
      Map<VLCgiParam, Object> paramMap = new EnumMap<VLCgiParam, Object>(VLCgiParam.class);
      paramMap.put(VLCgiParam.DLAP_UID, VLUserPref.getDlapUid());
      paramMap.put(VLCgiParam.ORDER_ID, VLBillingPref.getOrdeId());
      paramMap.put(VLCgiParam.RECEIPT_DATA, VLBillingPref.getReceiptData());
      paramMap.put(VLCgiParam.BUY_ROUTE, VLBillingPref.getBuyRoute());
      paramMap.put(VLCgiParam.BUY_TYPE, VLBillingPref.getBuyType());
      return paramMap;
    }
  };

  @Override
  public String getUrl() {
    return VLCgiPref.getUrl();
  }

  @Override
  public String getUrlWithParam() {
    // getParamMap is rebuilt on each call, so every URL reflects the current preference values.
    return VLStringUtil.concatenateCgiParam(getUrl(), getParamMap());
  }

  @Override
  public Map<VLCgiParam, Object> getParamMap() {
    // Constants that don't override this send no parameters.
    return new EnumMap<VLCgiParam, Object>(VLCgiParam.class);
  }

  @Override
  public int getRetryLimit() {
    return VLCgiPref.getRetryLimit();
  }

  @Override
  public int getTimeout() {
    return VLCgiPref.getTimeout();
  }

}
