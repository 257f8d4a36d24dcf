package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google's AdWords remarketing SDK (an ad service, not rebuilt here): each report is
 * written to the log with the tag "AdWords".
 */
public class AdWordsRemarketingReporter {

    public static void reportWithConversionId(Context context, String conversionId,
            Map<String, Object> customParameters) {
        Log.i("AdWords", "remarketing " + conversionId + " " + customParameters);
    }
}
