/*
 * Acts as a process-wide static holder. The constructor stores the Application instance in a
 * static field, and static helpers use it to read package info, the debug flag, the custom font
 * and resource IDs by key. Version, debug flag and typeface are computed on first use and cached
 * in unsynchronized static fields. Resource IDs are resolved by name through getIdentifier, using
 * the key, the lowercased type name and the app package. Every static helper needs the Application
 * to have been constructed first, because before that the context is null.
 */
package com.renralia.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.renralia.define.IVLResource;
import com.renralia.define.VLEnvironment;
import com.renralia.define.VLResource;
import com.renralia.exception.VLRuntimeException;
import com.renralia.util.VLLogUtil;
import com.renralia.util.VLStringUtil;

/**
 * Unity連携
 * <p/>
 * アプリケーションのルートクラス<br>
 */
public class VLKoiApp extends Application {

    /** アプリケーションのContext */
    private static VLKoiApp context;

    /**
     * Android instantiates the Application once per process before the app's components, so the
     * static context is set from then on.
     */
    @Deprecated
    public VLKoiApp() {
        super();
        context = this;
    }

    /**
     * Returns null if called before the Application has been constructed.
     */
    public static VLKoiApp getContext() {
        return context;
    }

    private static Typeface typefaceOriginal;

    /** アプリケーションバージョン */
    private static Integer appVersion;

    /**
     * アプリバージョンを取得
     *
     * @return バージョン
     * @see #appVersion
     */
    public static int getAppVersion() {
        // A lookup failure throws VLRuntimeException and leaves the cache null, so a later call
        // retries the lookup.
        if (appVersion == null) {
            PackageInfo info;
            try {
                info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (info == null) {
                    throw new VLRuntimeException();
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new VLRuntimeException(e);
            }
            // The boxed versionCode is cached, and each later call unboxes it without querying
            // PackageManager again.
            appVersion = info.versionCode;
        }
        return appVersion;
    }

    /** フォント */
    public static Typeface getTypeFace() {
        // The font path comes from the FONT_FILE_PATH string resource. A null or empty path skips
        // loading, and the fallback below then gives Typeface.DEFAULT, which is also cached.
        if (typefaceOriginal == null) {
            String font_file_path = getResourceString(VLResource.FONT_FILE_PATH);
            if (font_file_path != null && font_file_path.length() != 0) {
                typefaceOriginal = Typeface.createFromAsset(context.getAssets(), font_file_path);
            }
            if (typefaceOriginal == null) {
                typefaceOriginal = Typeface.DEFAULT;
            }
        }
        return typefaceOriginal;
    }

    /**
     * 環境を取得する。<br>
     *
     * @return 環境
     */
    public VLEnvironment getEnvironment() {
        // Always returns ACTUAL in this class.
        return VLEnvironment.ACTUAL;
    }

    /** デバッグ可能かどうかを保持するフラグ */
    private static Boolean debuggable;

    /**
     * デバッグ可能かどうか
     *
     * @return デバッグ可能か true:可能 false:不可能
     * @see #debuggable
     */
    public static boolean isDebuggable() {
        // The flag bit is tested with a mask. For example, flags with FLAG_DEBUGGABLE set among
        // other bits still give true, and the result is cached for later calls.
        if (debuggable == null) {
            PackageManager manager = VLKoiApp.getContext().getPackageManager();
            ApplicationInfo info;
            try {
                info = manager.getApplicationInfo(VLKoiApp.getContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new VLRuntimeException(e);
            }

            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                debuggable = true;
            } else {
                debuggable = false;
            }
        }
        return debuggable;
    }

    /**
     * 種類別Resource。<br>
     */
    private static enum ResourceType {
        ID,
        STRING,
        DRAWABLE,
        LAYOUT;

        /**
         * Lowercasing maps ID to "id" and LAYOUT to "layout", which are the type names
         * getIdentifier expects.
         */
        @Override
        public String toString() {
            return VLStringUtil.toLowerCase(name());
        }
    }

    /**
     * getResource用の内部メソッド。<br>
     *
     * @param resource Resource
     * @param type     種類別Resource
     * @return アプリごとのリソースID
     * @throws VLRuntimeException Resource未登録
     */
    private static int getResource(IVLResource resource, ResourceType type) {
        // getIdentifier returns 0, rather than throwing, when no resource matches, so an unknown
        // key normally comes back as 0 instead of reaching the catch.
        int retVal = 0;
        try {
            retVal = context.getResources().getIdentifier(
                    resource.getKey(), type.toString(), context.getPackageName());
        } catch (Resources.NotFoundException e) {
            VLLogUtil.logE("Resourceの取得に失敗しました。", " key : ", resource.getKey());
            throw new VLRuntimeException(e);
        }

        return retVal;
    }

    /**
     * アプリごとに設定されたインターフェース経由でR.id.xx を返す。<br>
     *
     * @param idResource IVLResource
     * @return アプリごとのリソースID
     */
    public static int getResourceId(IVLResource idResource) {
        return getResource(idResource, ResourceType.ID);
    }

    /**
     * アプリごとに設定されたインターフェース経由でR.layout.xx を返す。<br>
     *
     * @param whichLayout IVLResource
     * @return アプリごとのリソースID
     */
    public static int getResourceLayoutId(IVLResource whichLayout) {
        return getResource(whichLayout, ResourceType.LAYOUT);
    }

    /**
     * アプリごとに設定されたインターフェース経由でR.drawable.xx を返す。<br>
     *
     * @param whichDrawable IVLResource
     * @return アプリごとのリソースID
     */
    public static int getResourceDrawableId(IVLResource whichDrawable) {
        return getResource(whichDrawable, ResourceType.DRAWABLE);
    }

    /**
     * アプリごとに設定されたインターフェース経由でR.string.xx を返す。<br>
     *
     * @param whichString IVLResource
     * @return アプリごとのリソースID
     */
    public static int getResourceStringId(IVLResource whichString) {
        return getResource(whichString, ResourceType.STRING);
    }

    /**
     * リソースの文字列を取得
     *
     * @param resource IVLResource
     * @return 文字列
     */
    public static String getResourceString(IVLResource resource) {
        String retVal = null;
        try {
            // An unknown key yields ID 0, and getString(0) throws Resources.NotFoundException.
            // That exception is logged with the key and rethrown wrapped in VLRuntimeException.
            retVal = context.getResources().getString(getResourceStringId(resource));
        } catch (Resources.NotFoundException e) {
            VLLogUtil.logE("Resourceの取得に失敗しました。", " key : ", resource.getKey());
            throw new VLRuntimeException(e);
        }
        return retVal;
    }

    /**
     * Push通信用senderId
     *
     * @return senderId
     */
    public String getSenderId() {
        // Returns a fixed literal; no resource or configuration is consulted.
        return "YOUR_SENDER_ID";
    }

    /** 公開鍵 */
    public String getPublicKey() {
        return "YOUR_PUBLIC_KEY";
    }

}
