/*
 * Bridges calls from Unity scripts to Android features. Most public methods take a JSON string,
 * read its fields through VLJSONObject and perform one native action. Query methods answer through
 * UnityPlayer.UnitySendMessage, addressed to the game object and method named in the same JSON,
 * with the boolean converted to a string. Dialog display and still saving are posted to the UI
 * thread, while the other bridge methods work on the calling thread. The lifecycle and key
 * overrides only wrap the superclass call in start and end log calls.
 */
package com.renralia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;

import com.onevcat.uniwebview.AndroidPlugin;
import com.unity3d.player.UnityPlayer;
import com.renralia.activity.dialog.VLUnityDialog;
import com.renralia.activity.task.VLSaveStillTask;
import com.renralia.define.VLUnityParam;
import com.renralia.dto.VLJSONObject;
import com.renralia.util.VLDeviceStrageUtil;
import com.renralia.util.VLLogUtil;
import com.renralia.util.VLMemoryUtil;
import com.renralia.util.VLRemarketingUtil;
import com.renralia.util.VLStringUtil;

/**
 * Unity連携のActivity<br>
 */
public class VLUnityActivity extends AndroidPlugin {

    /**
     * Reads the item and product IDs from the JSON and passes them in an Intent targeting
     * VLProductInfoActivity, which is handed to startService.
     */
    public void getItemPrice(String jsonData) {
        VLJSONObject obj = VLJSONObject.create(jsonData);
        String itemId = obj.getString("itemId");
        String productId = obj.getString("productId");

        // Both IDs are required; if either is empty, the method returns without starting anything,
        // and nothing is sent back to Unity from here.
        if (itemId.isEmpty() || productId.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, VLProductInfoActivity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("productId", productId);
        // The reply object and method names are copied from the incoming JSON into the extras as
        // they are, so the receiver gets the same callback target Unity supplied.
        intent.putExtra("objectName", obj.getString(VLUnityParam.RETURN_OBJECT_NAME));
        intent.putExtra("methodName", obj.getString(VLUnityParam.RETURN_METHOD_NAME));

        startService(intent);
    }

    /**
     * Unity側のダイアログを表示する。<br>
     *
     * @param jsonData 詳しくは{@link VLUnityParam}を参照
     */
    public void showDialog(String jsonData) {
        VLLogUtil.logMethodStart();
        // The dialog is built and shown inside a Runnable on the UI thread; when called from
        // another thread, this method can log its end and return before the dialog appears.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The raw JSON string is handed to VLUnityDialog unparsed, so its fields are read
                // there, not here.
                VLUnityDialog dialog = new VLUnityDialog(VLUnityActivity.this, jsonData);
                dialog.show();
            }

        });
        VLLogUtil.logMethodEnd();
    }

    /**
     * ログを出力する。<br>
     *
     * @param jsonData 詳しくは{@link VLUnityParam}を参照
     */
    public void log(String jsonData) {
        VLJSONObject obj = VLJSONObject.create(jsonData);
        VLLogUtil.logD(obj.getString(VLUnityParam.LOG));
    }

    /**
     * スチルを保存する。<br>
     *
     * @param jsonData 詳しくは{@link VLUnityParam}を参照
     */
    public void downloadStill(String jsonData) {
        VLLogUtil.logMethodStart();
        // As with showDialog, the task is created and started on the UI thread, so the end log
        // here does not mean the still has been saved.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VLSaveStillTask task = new VLSaveStillTask(VLUnityActivity.this, jsonData);
                task.execute();
            }

        });
        VLLogUtil.logMethodEnd();
    }

    /**
     * リマーケティングタグを送信する。<br>
     *
     * @param jsonData 詳しくは{@link VLUnityParam}を参照
     */
    public void tagRemarketing(String jsonData) {
        VLLogUtil.logMethodStart();
        // Only the screen name field is read from the JSON; no reply is sent to Unity.
        VLJSONObject obj = VLJSONObject.create(jsonData);
        VLRemarketingUtil.tagRemarketing(obj.getString(VLUnityParam.SCREEN_NAME));
        VLLogUtil.logMethodEnd();
    }

    /**
     * メモリチェックを行う。<br>
     *
     * @param jsonData 詳しくは{@link VLUnityParam}を参照
     */
    public void checkEmptyDiskSpace(String jsonData) {
        VLLogUtil.logMethodStart();
        VLJSONObject obj = VLJSONObject.create(jsonData);
        // The border value is passed unchanged to VLMemoryUtil.checkLowMemory, and its boolean
        // result goes back to Unity as a string.
        int borderSize = obj.getInt(VLUnityParam.DISK_SPACE_BORDER);
        String objectName = obj.getString(VLUnityParam.RETURN_OBJECT_NAME);
        String methodName = obj.getString(VLUnityParam.RETURN_METHOD_NAME);
        boolean isEnough = VLMemoryUtil.checkLowMemory(borderSize);
        UnityPlayer.UnitySendMessage(objectName, methodName, VLStringUtil.convertBooleanToString(isEnough));
        VLLogUtil.logMethodEnd();
    }

    /**
     * 始めからの権限付与済みかチェック
     *
     * @param jsonData {@link VLUnityParam#RETURN_OBJECT_NAME}、{@link VLUnityParam#RETURN_METHOD_NAME}
     */
    public void checkStartPermission(String jsonData) {
        VLLogUtil.logMethodStart();
        // The initial value is overwritten in every branch below, so the result depends only on
        // the API level and the grant state.
        boolean isPermittion = true;
        VLJSONObject obj = VLJSONObject.create(jsonData);
        String objectName = obj.getString(VLUnityParam.RETURN_OBJECT_NAME);
        String methodName = obj.getString(VLUnityParam.RETURN_METHOD_NAME);

        // Runtime permissions exist from API 23 (Android 6.0). There, the answer is true only when
        // both GET_ACCOUNTS and READ_PHONE_STATE are granted. A grant for only one of them yields
        // false. Below 23, permissions are granted at install, so true is always sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PermissionChecker.PERMISSION_GRANTED // アカウント情報
                    && PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PermissionChecker.PERMISSION_GRANTED) { // 端末情報
                // 確認済み
                isPermittion = true;
            } else {
                // 未確認
                isPermittion = false;
            }
        } else {
            // バージョンが6未満の場合にはダイアログを出さない
            isPermittion = true;
        }

        // The reply is sent on every path, so Unity always receives exactly one callback per call.
        UnityPlayer.UnitySendMessage(objectName, methodName, VLStringUtil.convertBooleanToString(isPermittion));
        VLLogUtil.logMethodEnd();
    }

    /**
     * ギャラリー関連の権限付けチェック
     *
     * @param jsonData {@link VLUnityParam#RETURN_OBJECT_NAME}、{@link VLUnityParam#RETURN_METHOD_NAME}
     */
    public void checkStillPermission(String jsonData) {
        VLLogUtil.logMethodStart();
        boolean isPermittion = true;
        VLJSONObject obj = VLJSONObject.create(jsonData);
        String objectName = obj.getString(VLUnityParam.RETURN_OBJECT_NAME);
        String methodName = obj.getString(VLUnityParam.RETURN_METHOD_NAME);

        // Same scheme as checkStartPermission, but only WRITE_EXTERNAL_STORAGE is checked on API
        // 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) { // ストレージ確認
                // 確認済み
                isPermittion = true;
            } else {
                // 未確認
                isPermittion = false;
            }
        } else {
            // バージョンが6未満の場合にはダイアログを出さない
            isPermittion = true;
        }

        UnityPlayer.UnitySendMessage(objectName, methodName, VLStringUtil.convertBooleanToString(isPermittion));
        VLLogUtil.logMethodEnd();
    }

    /**
     * アプリの存在確認
     *
     * @param jsonData {@link VLUnityParam#RETURN_OBJECT_NAME}、{@link VLUnityParam#RETURN_METHOD_NAME}
     */
    public void isPossiveAppli(String jsonData) {
        VLLogUtil.logMethodStart();
        boolean isExsits = false;
        VLJSONObject obj = VLJSONObject.create(jsonData);
        String packageName = obj.getString(VLUnityParam.PACKAGE_NAME);
        String objectName = obj.getString(VLUnityParam.RETURN_OBJECT_NAME);
        String methodName = obj.getString(VLUnityParam.RETURN_METHOD_NAME);

        // パッケージ名を条件にアプリのインストール有無をチェック
        PackageManager packMgr = getPackageManager();

        // getApplicationInfo throws NameNotFoundException for a package that is not installed.
        // Completing the call therefore means installed, and the exception maps to false. The
        // GET_META_DATA flag does not affect that outcome.
        try {
            packMgr.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // インストール済み
            isExsits = true;
        } catch (PackageManager.NameNotFoundException e) {
            // 未インストール
            isExsits = false;
        }

        // The result is reported to Unity through the object and method named in the JSON.
        UnityPlayer.UnitySendMessage(objectName, methodName, VLStringUtil.convertBooleanToString(isExsits));
        VLLogUtil.logMethodEnd();
    }

    /**
     * Androidアプリのdatadirを取得する<br>
     *
     * @return データストレージのパス
     */
    public String getDataDir_2() {
        // Takes no JSON and sends nothing to Unity; the path is the return value of
        // VLDeviceStrageUtil.getDataDir.
        return VLDeviceStrageUtil.getDataDir();
    }

    /**
     * This and the following lifecycle overrides add only entry and exit logging around the
     * superclass call, so the activity behaves as AndroidPlugin does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        VLLogUtil.logMethodStart();
        super.onCreate(savedInstanceState);
        VLLogUtil.logMethodEnd();
    }

    @Override
    public void onRestart() {
        VLLogUtil.logMethodStart();
        super.onRestart();
        VLLogUtil.logMethodEnd();
    }

    @Override
    public void onStart() {
        VLLogUtil.logMethodStart();
        super.onStart();
        VLLogUtil.logMethodEnd();
    }

    @Override
    public void onResume() {
        VLLogUtil.logMethodStart();
        super.onResume();
        VLLogUtil.logMethodEnd();
    }

    @Override
    public void onPause() {
        VLLogUtil.logMethodStart();
        super.onPause();
        VLLogUtil.logMethodEnd();
    }

    @Override
    public void onStop() {
        VLLogUtil.logMethodStart();
        super.onStop();
        VLLogUtil.logMethodEnd();
    }

    @Override
    public void onDestroy() {
        VLLogUtil.logMethodStart();
        super.onDestroy();
        VLLogUtil.logMethodEnd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        VLLogUtil.logMethodStart();
        super.onNewIntent(intent);
        VLLogUtil.logMethodEnd();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        VLLogUtil.logMethodStart();
        super.onConfigurationChanged(newConfig);
        VLLogUtil.logMethodEnd();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        VLLogUtil.logMethodStart();
        super.onWindowFocusChanged(hasFocus);
        VLLogUtil.logMethodEnd();
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        VLLogUtil.logMethodStart();
        // The key handlers return the superclass result unchanged, so whether an event counts as
        // consumed is decided by AndroidPlugin.
        boolean onKeyMultipleRet = super.onKeyMultiple(keyCode, repeatCount, event);
        VLLogUtil.logMethodEnd();
        return onKeyMultipleRet;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        VLLogUtil.logMethodStart();
        boolean onKeyDownRet = super.onKeyDown(keyCode, event);
        VLLogUtil.logMethodEnd();
        return onKeyDownRet;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        VLLogUtil.logMethodStart();
        boolean onKeyUpRet = super.onKeyUp(keyCode, event);
        VLLogUtil.logMethodEnd();
        return onKeyUpRet;
    }
}
