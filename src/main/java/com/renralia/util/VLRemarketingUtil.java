/*
 * Reports a screen name as a custom parameter to the AdWords remarketing reporter, using the
 * conversion ID from the app's string resources.
 */
package com.renralia.util;

import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.renralia.application.VLKoiApp;
import com.renralia.define.VLResource;

import java.util.HashMap;
import java.util.Map;

/**
 * リマーケティングユーティリティ
 */
public final class VLRemarketingUtil {

    private VLRemarketingUtil() {
    }

    /**
     * 画面名をリマーケティングタグとして送信する。
     *
     * @param screenName 画面名
     */
    public static void tagRemarketing(String screenName) {
        Map<String, Object> customParameters = new HashMap<String, Object>();
        // BillingTest checks for this key in the logged report as "screen_name=ShopScreen".
        customParameters.put("screen_name", screenName);
        AdWordsRemarketingReporter.reportWithConversionId(VLKoiApp.getContext(),
                VLKoiApp.getResourceString(VLResource.REMARKETING_CONVERSION_ID), customParameters);
    }
}
