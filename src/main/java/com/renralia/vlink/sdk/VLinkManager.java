/*
 * Builds device identifier strings from values fetched through VLinkUtil and drives chains of POST
 * requests whose replies are kept in preferences. accessVLinkAPI first posts the storage ID,
 * applies the reply's id_use flags and any unique_id it returns, and only then posts the combined
 * ID to record a result. The result callbacks store an access code and a done flag that later
 * calls check before posting again. openStoreLink opens ordinary links directly but sends service
 * links through a POST whose reply is the URI to open, with a static flag allowing one such
 * request at a time. Replies of "-1" trigger error reports that ignore their own reply.
 */
package com.renralia.vlink.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VLinkのコア機能(操作API)となるクラスです。
 */
@SuppressWarnings("unused")
public class VLinkManager {

	/**
	 * ストアリンクのアクセス直列化のために使用するフラグです。
	 */
    private static boolean synchronizedFlag  = false;

    /**
     * 端末一括(Terminal Key) ※参考
     *
     * IMSI、IMEI、BUILD.SERIAL、ANDROID_IDを連結して生成します。
     *
     * @param activity Activity
     * @return String
     */
    public static String getTerminalKey(Activity activity) {
        // Each part is fetched and logged by its own getter. Below, a null part becomes "_" and a
        // non-null part gets "_" appended, so the parts stay separated even when some are missing.
        String imsi = getSubscriberId(activity);
        String imei = getDeviceId(activity);
        String ser = getBuildSerial(activity);
        String and = getAndroidID(activity);

        // With IMSI null, IMEI "A", serial "B" and Android ID "C", the parts become "_", "A_",
        // "B_" and "C", and the key is "_A_B_C". The Android ID gets no trailing separator and
        // becomes "" when null.
        imsi = (imsi == null) ? "_" : imsi + "_";
        imei = (imei == null) ? "_" : imei + "_";
        ser = (ser == null) ? "_" : ser + "_";
        and = (and == null) ? "" : and;

        // Whichever branch runs, the next part is appended, so the key is always IMSI, IMEI,
        // serial and Android ID in that order.
        String id = imsi;
        if (imsi == "_") {
            id += imei;
        } else {
            id += imei;
        }
        if (imei == "_") {
            id += ser;
        } else {
            id += ser;
        }
        if (ser == "_") {
            id += and;
        } else {
            id += and;
        }

        VLinkUtil.log("getTerminalKey:" + id);

        return id;
    }

    /**
     * 単一ユニークID　※参考
     *
     * BUILD.SERIALとANDROID_IDを連結して生成します。
     *
     * @param activity Activity
     * @return String
     */
    public static String getUniqueID(Activity activity) {
        // A null activity skips all lookups and yields "_". Otherwise serial "S" with a null
        // Android ID gives "S_", and a null serial with Android ID "C" gives "_C".
        String id = "_";
        if (activity != null) {
            String ser = getBuildSerial(activity);
            String and = getAndroidID(activity);
            ser = (ser == null) ? "_" : ser + "_";
            and = (and == null) ? "" : and;
            id = ser + and;
            VLinkUtil.log("getUniqueID:" + id);
        }

        return id;
    }

    /**
     * 複合ID　A-VIDのVer.3
     *
     * GooglePlay広告IDとストレージIDを連結して生成します。
     *
     * @param activity Activity
     * @return String
     */
    public static String getVIDv3(Activity activity) {
        String gpadid = getGooglePlayAdID(activity);
        String stgid = getStorageID(activity);
        // The leading "3" tags the format: ad ID "G" and storage ID "X" give "3_G_X". A null part
        // is concatenated as the text "null" by Java string concatenation.
        String vid = "3" + "_" + gpadid + "_" + stgid;
        VLinkUtil.log("A-VID Ver.3:"+vid);
        return vid;
    }

    /**
     * 複合ID　A-VID
     *
     * Ver.2のA-VIDとVer.3のA-VIDをカンマで連結して生成します。
     *
     * @param activity Activity
     * @return String
     */
    public static String getVID(Activity activity) {
        String uid = getUniqueID(activity);
        // Prefixes the unique ID with "2_" and appends the v3 ID after a comma, e.g.
        // "2_S_C,3_G_X". This comma-joined form is what the result and error requests send as
        // lead_uid.
        String vid = "2" + "_" + uid;
        vid += "," + getVIDv3(activity);
        VLinkUtil.log("getVID:" + vid);
        return vid;
    }

    /**
     * VLinkアクセスコードを取得
     *
     * 保存済みのVLinkアクセスコードを取得します。
     *
     * @param activity Activity
     * @return String
     */
    public static String getVLinkAccd(Activity activity) {
        // Reads the code a result callback saved under "vlink_accd"; it is written only when a
        // reply was neither "-1" nor "0".
        String code = VLinkUtil.getPreferences(activity, "vlink_accd");
        VLinkUtil.log("getVLinkAccd:" + code);
        return code;
    }

    /**
     * 成果の計測アクセス済み情報をクリア
     *
     * 内部の成果の計測アクセス済み情報をクリアします。
     *
     * @param activity Activity
     */
    public static void deleteAccessVLinkAPIResult(Activity activity) {
        // Removing both result flags lets accessVLinkAPIAvid2, createAsyncPostStartVlink and
        // accessResultAPI post a result again. The remaining keys share their names with the
        // id_use fields read in createAsyncPostStartVlink.
        VLinkUtil.deletePreferences(activity, "set_vlink_result_v3");
        VLinkUtil.deletePreferences(activity, "set_vlink_result");
        VLinkUtil.deletePreferences(activity, "unique_id");
        VLinkUtil.deletePreferences(activity, "and");
        VLinkUtil.deletePreferences(activity, "ser");
        VLinkUtil.deletePreferences(activity, "adv");
        VLinkUtil.deletePreferences(activity, "uni");
        VLinkUtil.deletePreferences(activity, "ime");
        VLinkUtil.deletePreferences(activity, "ims");
        VLinkUtil.log("deleteAccessVLinkAPIResult");
    }

    /**
     * VLinkアクセスコード　情報をクリア
     *
     * VLinkアクセスコードの内部情報をクリアします。
     *
     * @param activity Activity
     */
    public static void deleteVLinkAccd(Activity activity) {
        // Until a later result reply stores a new code, getVLinkAccd returns whatever
        // VLinkUtil.getPreferences yields for a missing key.
        VLinkUtil.deletePreferences(activity, "vlink_accd");
        VLinkUtil.log("deleteVLinkAccd");
    }


    /**
     * Android IDを取得
     * @param activity Activity
     * @return String
     */
    public static String getAndroidID(Activity activity) {
        String id = VLinkUtil.getAndroidId(activity);
        VLinkUtil.log("getAndroidId:" + id);
        return id;
    }

    /**
     * Build Serialを取得
     * @param activity Activity
     * @return String
     */
    public static String getBuildSerial(Activity activity) {
        String id = VLinkUtil.getBuildSerial(activity);
        VLinkUtil.log("getBuildSerial:" + id);
        return id;
    }

    /**
     * 加入者IMSIを取得
     * @param activity Activity
     * @return String
     */
    public static String getSubscriberId(Activity activity) {
        String id = VLinkUtil.getSubscriberId(activity);
        VLinkUtil.log("getSubscriberId:" + id);
        return id;
    }

    /**
     * 端末IMEIを取得
     * @param activity Activity
     * @return String
     */
    public static String getDeviceId(Activity activity) {
        String id = VLinkUtil.getDeviceId(activity);
        VLinkUtil.log("getDeviceId:" + id);
        return id;
    }

    /**
     * GooglePlay広告IDを取得
     * @param activity Activity
     * @return String
     */
    public static String getGooglePlayAdID(Activity activity) {
        // Like the other getters here, this delegates to VLinkUtil and logs the value; whether it
        // is null or empty is decided there.
        String id = VLinkUtil.getGooglePlayAdId(activity);
        VLinkUtil.log("getGooglePlayAdID:" + id);
        return id;
    }

    /**
     * ストレージ固有IDを取得
     * @param activity Activity
     * @return String
     */
    public static String getStorageID(Activity activity) {
        String id = VLinkUtil.getStorageId(activity);
        VLinkUtil.log("getStorageId:" + id);
        return id;
    }

    /**
     * VLinkAPI(A-VID 2)
     *
     * @param activity Activity
     * @param platformId String
     * @param contentsId String
     * @param appliUid String
     */
    public static void accessVLinkAPIAvid2(final Activity activity, final String platformId, final String contentsId, final String appliUid) {
        // All four identifiers used by getTerminalKey and getUniqueID are switched on before the
        // request is built.
        VLinkUtil.setUseDeviceId(activity, true);
        VLinkUtil.setUseSubscriberId(activity, true);
        VLinkUtil.setUseBuildSerial(activity, true);
        VLinkUtil.setUseAndroidId(activity, true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The "set_vlink_result" flag, separate from the v3 flag, limits this post to one
                // success until deleteAccessVLinkAPIResult clears it.
                if (!VLinkUtil.isPreferences(activity, "set_vlink_result")) {
                    AsyncPost setVlinkResultAPI = new AsyncPost(new AsyncPost.AsyncPostCallback() {
                        @Override
                        public void onPostExecute(String string) {
                            VLinkUtil.log("accessVLinkAPIAvid2:" + String.format("setVlinkResultAPI=%s", string));
                            if (string != null) {
                                // A null reply is ignored. "-1" sends an error report with code
                                // "203" and leaves the flag unset, so a later call retries. "0"
                                // marks the post done without a code, and any other text is marked
                                // done and stored as the access code.
                                if (string.equals("-1")) {
                                    AsyncPost errorSetAdResultAPI = new AsyncPost(new AsyncPost.AsyncPostCallback() {
                                        @Override
                                        public void onPostExecute(String str) {}
                                    });
                                    // Its reply is ignored. It reuses getUniqueID for lead_uid,
                                    // the same value the failed request sent.
                                    String url = "https://link-report.vendor.example/api/error_report/";
                                    String param = String.format("lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s", VLinkManager.getUniqueID(activity), platformId, contentsId, appliUid);
                                    errorSetAdResultAPI.execute(url, param, "203");
                                } else {
                                    VLinkUtil.setBoolPreferences(activity, "set_vlink_result", true);
                                    if (!string.equals("0")) {
                                        VLinkUtil.setStrPreferences(activity, "vlink_accd", string);
                                    }
                                }
                            }
                        }
                    });
                    // When VLinkUtil reports the connection out of range, nothing is sent and the
                    // flag stays unset.
                    if (!VLinkUtil.isConnectOutofRange(activity)) {
                        String url = "https://link.vendor.example/api/set_vlink_result/";
                        String param = String.format("lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s", VLinkManager.getUniqueID(activity), platformId, contentsId, appliUid);
                        setVlinkResultAPI.execute(url, param, "103");
                    }
                }
            }
        });
    }

    /**
     * ストアリンク
     *
     * @param activity Activity
     * @param linkUrl String
     * @param platformId String
     * @param contentsId String
     * @param appliUid String
     */
    public static void openStoreLink(final Activity activity, final String linkUrl, final String platformId, final String contentsId, final String appliUid) {
        // Runs on the UI thread; a null linkUrl does nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (linkUrl != null) {
                    VLinkUtil.log("openStoreLink:" + String.format("linkUrl=%s", linkUrl));
                    // Links without the service host are opened directly. The package manager
                    // query avoids starting an intent nothing can handle, and an
                    // ActivityNotFoundException thrown anyway is caught and dropped.
                    if (linkUrl.indexOf("link.vendor.example") < 0) {
                        VLinkUtil.log("openStoreLink:" + String.format("Not vlink=%s", linkUrl));
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(intent, 0);
                        if (apps != null && apps.size() > 0) {
                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException ex) { // NOPMD
                            }
                        }
                    } else {
                        // Service-host links are split at the first "?". For "h/p?a=1&b=2", the
                        // POST goes to "h/p" with body "a=1&b=2" followed by the identifier
                        // fields. A service link without "?" does nothing.
                        if (linkUrl.indexOf("?") >= 0) {
                            final String urlString = linkUrl.substring(0, linkUrl.indexOf("?"));
                            final String postString = linkUrl.substring(linkUrl.indexOf("?") + 1, linkUrl.length());
                            VLinkUtil.log("openStoreLink:" + String.format("urlString=%s", urlString));
                            VLinkUtil.log("openStoreLink:" + String.format("postString=%s", postString));
                            // While an earlier store-link POST is pending, the flag is true and
                            // this call is dropped without any feedback.
                            if (!synchronizedFlag) {
                                AsyncPost asyncPost = new AsyncPost(new AsyncPost.AsyncPostCallback() {
                                    @Override
                                    public void onPostExecute(String string) {
                                        // The flag is cleared first, for any reply including null,
                                        // so the next openStoreLink can proceed.
                                        synchronizedFlag = false;
                                        VLinkUtil.log("openStoreLink:" + String.format("uri=%s", string));
                                        if (string != null) {
                                            String uri = string;
                                            // Any reply other than "-1" is treated as the URI to
                                            // open and launched the same way as a direct link.
                                            if (!uri.equals("-1")) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(intent, 0);
                                                if (apps != null && apps.size() > 0) {
                                                    try {
                                                        activity.startActivity(intent);
                                                    } catch (ActivityNotFoundException ex) { // NOPMD
                                                    }
                                                }
                                            } else {
                                                AsyncPost errorAsyncPost = new AsyncPost(new AsyncPost.AsyncPostCallback() {
                                                    @Override
                                                    public void onPostExecute(String string) {}
                                                });
                                                String url = "https://link-report.vendor.example/api/error_report/";
                                                // The error report carries the full getVID value as
                                                // lead_uid, while the request itself sent only
                                                // getVIDv3.
                                                String param = String.format("%s&lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s", postString, VLinkManager.getVID(activity), platformId, contentsId, appliUid);
                                                errorAsyncPost.execute(url, param, "202");
                                            }
                                        }
                                    }
                                });
                                if (!VLinkUtil.isConnectOutofRange(activity)) {
                                    asyncPost.execute(urlString, String.format("%s&lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s", postString, VLinkManager.getVIDv3(activity), platformId, contentsId, appliUid), "102");
                                    // The flag is set only after a request has been started, so an
                                    // out-of-range connection never leaves it stuck true.
                                    synchronizedFlag = true;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * VLinkAPI
     *
     * @param activity Activity
     * @param platformId String
     * @param contentsId String
     * @param appliUid String
     */
    public static void accessVLinkAPI(final Activity activity, final String platformId, final String contentsId, final String appliUid) {
        // A null activity is ignored. startGooglePlayAdId is called before the UI-thread work that
        // builds the requests.
        if (activity != null) {
        	VLinkUtil.startGooglePlayAdId(activity);
        	activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!VLinkUtil.isConnectOutofRange(activity)) {
                        // The result task is built first and handed to the start task. The start
                        // task's callback runs it only after the start reply has been processed,
                        // so the result's lead_uid includes any storage ID saved from that reply.
                        AsyncPost setVlinkResult = createAsyncTaskResultAPI(activity, platformId, contentsId, appliUid);
                        AsyncPost startVlinkAPI = createAsyncPostStartVlink(activity, platformId, contentsId, appliUid, setVlinkResult);
                        String url = "https://link.vendor.example/api/start_vlink_android/";
                        // unique_id is the current storage ID, which may be empty on first run; in
                        // that case the reply can supply one.
                        String param = String.format("platform_id=%s&contents_id=%s&unique_id=%s", platformId, contentsId, VLinkManager.getStorageID(activity));
                        String code = "204";
                        startVlinkAPI.execute(url, param, code);
                    }
                }
            });
        }
    }

    /**
     * GetUID
     *
     * @param activity Activity
     * @param platformId String
     * @param contentsId String
     */
    public static void accessGetUniqueID(final Activity activity, final String platformId, final String contentsId) {
        // This sends the same start request as accessVLinkAPI but with no result task and an empty
        // appliUid, so only the reply's id_use flags and storage ID are applied. It runs on the
        // calling thread without a range check.
        AsyncPost startVlinkAPI = createAsyncPostStartVlink(activity, platformId, contentsId, "", null);
        String url = "https://link.vendor.example/api/start_vlink_android/";
        String param = String.format("platform_id=%s&contents_id=%s&unique_id=%s", platformId, contentsId, VLinkManager.getStorageID(activity));
        String code = "204";
        startVlinkAPI.execute(url, param, code);
    }

    /**
     * @param activity Activity
     * @param platformId String
     * @param contentsId String
     * @param appliUid String
     * @param adResult AsyncPost
     * @return AsyncPost
     */
    private static AsyncPost createAsyncPostStartVlink(final Activity activity, final String platformId, final String contentsId, final String appliUid, final AsyncPost adResult) {
        AsyncPost startVlinkAPI = new AsyncPost(new AsyncPost.AsyncPostCallback() {
            @Override
            public void onPostExecute(String string) {
                VLinkUtil.log("startVlinkAPI:" + String.format("startVlinkAPI=%s", string));
                // A null reply skips everything, including the result post.
                if (string != null) {
                    // On "-1", an error is reported with code "104", but the result step below
                    // still runs.
                    if (string.equals("-1")) {
                        VLinkManager.executeErrorCallAPI(activity, platformId, contentsId, appliUid, "104");
                    } else {
                        try {
                            JSONObject json = new JSONObject(string);
                            // Any id_use flag missing from the object defaults to false, so an
                            // empty id_use object turns all six identifiers off. A reply without
                            // id_use leaves them as they were.
                            JSONObject idUseJson = json.optJSONObject("id_use");
                            if (idUseJson != null) {
                                VLinkUtil.setUseDeviceId(activity, idUseJson.optBoolean("ime", false));
                                VLinkUtil.setUseSubscriberId(activity, idUseJson.optBoolean("ims", false));
                                VLinkUtil.setUseAndroidId(activity, idUseJson.optBoolean("and", false));
                                VLinkUtil.setUseBuildSerial(activity, idUseJson.optBoolean("ser", false));
                                VLinkUtil.setUseGooglePlayAdId(activity, idUseJson.optBoolean("adv", false));
                                VLinkUtil.setUseStorageId(activity, idUseJson.optBoolean("uni", false));
                            }
                            // The server's unique_id is saved only when no storage ID exists yet.
                            // optString returns "" for a missing key, and that value is saved as
                            // is.
                            if ("".equals(VLinkManager.getStorageID(activity))) {
                                String uniqueId = json.optString("unique_id");
                                VLinkUtil.saveStorageId(activity, uniqueId);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged; the result step below still runs.
                            VLinkUtil.log("startVlinkAPI:" + e.getMessage());
                        }
                    }
                    // The result is posted unless the v3 flag is already set or no result task was
                    // passed in.
                    if (VLinkUtil.isPreferences(activity, "set_vlink_result_v3")) {
                        VLinkUtil.log("startVlinkAPI is finish");
                    } else if (adResult != null) {
                        String url = "https://link.vendor.example/api/set_vlink_result/";
                        String param = String.format("lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s", VLinkManager.getVID(activity), platformId, contentsId, appliUid);
                        String code = "103";
                        adResult.execute(url, param, code);
                    }
                }
            }
        });
        return startVlinkAPI;
    }

    /**
     * ResultAPI
     *
     * @param activity Activity
     * @param platformId String
     * @param contentsId String
     * @param appliUid String
     */
    public static void accessResultAPI(Activity activity, String platformId, String contentsId, String appliUid) {
        // Posts directly on the calling thread without a range check, once for as long as the v3
        // flag stays set.
        if (VLinkUtil.isPreferences(activity, "set_vlink_result_v3")) {
            VLinkUtil.log("accessResultAPI is finish");
        } else {
            AsyncPost setVlinkResult = createAsyncTaskResultAPI(activity, platformId, contentsId, appliUid);
            String url = "https://link.vendor.example/api/set_vlink_result/";
            String param = String.format("lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s", VLinkManager.getVID(activity), platformId, contentsId, appliUid);
            String code = "103";
            setVlinkResult.execute(url, param, code);
        }
    }

    /**
     * @param activity Activity
     * @param platformId String
     * @param contentsId String
     * @param appliUid String
     * @return AsyncPost
     */
    private static AsyncPost createAsyncTaskResultAPI(final Activity activity, final String platformId, final String contentsId, final String appliUid) {
        AsyncPost setVlinkResultAPI = new AsyncPost(new AsyncPost.AsyncPostCallback() {
            @Override
            public void onPostExecute(final String string) {
                VLinkUtil.log("setVlinkResultAPI:" + String.format("setVlinkResultAPI=%s", string));
                if (string != null) {
                    // Replies follow the same rules as in accessVLinkAPIAvid2 but set
                    // "set_vlink_result_v3": "-1" reports with code "203" and leaves the flag
                    // clear, so a later call retries.
                    if (string.equals("-1")) {
                        VLinkManager.executeErrorCallAPI(activity, platformId, contentsId, appliUid, "203");
                    } else {
                        VLinkUtil.setBoolPreferences(activity, "set_vlink_result_v3", true);
                        if (!string.equals("0")) {
                            VLinkUtil.setStrPreferences(activity, "vlink_accd", string);
                        }
                    }
                }
            }
        });
        return setVlinkResultAPI;
    }

    /**
     * @param activity Activity
     * @param platformId String
     * @param contentsId String
     * @param appliUid String
     * @param errorCode String
     */
    private static void executeErrorCallAPI(final Activity activity, final String platformId, final String contentsId, final String appliUid, String errorCode) {
        // The reply is ignored, so a report that itself fails is neither retried nor logged here.
        AsyncPost errorAPI = new AsyncPost(new AsyncPost.AsyncPostCallback() {
            @Override
            public void onPostExecute(final String string) {
            }
        });
        String url = "https://link-report.vendor.example/api/error_report/";
        // lead_uid is the getVID value computed when the report is sent, not the value the failed
        // request used.
        String param = String.format("lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s", VLinkManager.getVID(activity), platformId, contentsId, appliUid);
        errorAPI.execute(url, param, errorCode);
    }
}
