/*
 * Collects device identifiers and keeps its settings in a private "VLINK" SharedPreferences file.
 * The identifiers are the telephony device and subscriber IDs, the Android ID, the build serial,
 * the Google Play advertising ID, and an ID kept in a file on external storage. Each identifier
 * getter first checks a per-identifier use flag, cached in a static Boolean and backed by a
 * preference key that defaults to true. A getter returns "" when its flag is off, when a
 * permission is missing, or when the lookup throws. The advertising ID and the storage ID are also
 * cached in static fields. The storage ID is mirrored to the "unique_id" preference, and the file
 * is only created through saveStorageId.
 */
package com.renralia.vlink.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;

public class VLinkUtil {
    /**
     * Cached storage ID. While it is "", getStorageId repeats the file and preference lookup on
     * every call.
     */
    static private String _storageId = "";
    /**
     * Cached advertising ID. While it is "", each startGooglePlayAdId call starts a new fetch.
     */
    static private String _googlePlayAdId = "";
    /**
     * For each use flag, null means "not loaded yet". The first is/set call fills the field, and
     * after that the preference is not read again in this process.
     */
    static private Boolean _useDeviceId = null;
    static private Boolean _useSubscriberId = null;
    static private Boolean _useAndroidId = null;    // default:true
    static private Boolean _useBuildSerial = null;    // default:true
    static private Boolean _useGooglePlayAdId = null;    // default:true
    static private Boolean _useStorageId = null;    // default:true

    /**
     * Returns true when there is no active network or it is not connected. A null context returns
     * false, so it is treated as connected.
     */
    static public boolean isConnectOutofRange(Context context) {
        boolean ret = false;

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            if (activeInfo == null || !activeInfo.isConnected()) {
                ret = true;
            }
        }

        return ret;
    }

    static public void setBoolPreferences(Context context, String key, boolean bol) {
        if (context != null) {
            // Every preference helper uses the same "VLINK" file. commit() writes synchronously,
            // so the value is on disk when the method returns.
            SharedPreferences sharedPreferences = context.getSharedPreferences("VLINK", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, bol);
            editor.commit();
        }
    }

    /**
     * Returns false for a null context or a missing key. A key stored with a non-boolean value
     * makes getBoolean throw ClassCastException.
     */
    static public boolean isPreferences(Context context, String key) {
        boolean ret = false;

        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("VLINK", Activity.MODE_PRIVATE);
            if (sharedPreferences.contains(key)) {
                ret = sharedPreferences.getBoolean(key, false);
            }
        }
        return ret;
    }

    /**
     * Works like the two-argument form, except that dval is returned for a null context or an
     * absent key.
     */
    static public boolean isPreferences(Context context, String key, boolean dval) {
        boolean ret = dval;

        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("VLINK", Activity.MODE_PRIVATE);
            if (sharedPreferences.contains(key)) {
                ret = sharedPreferences.getBoolean(key, dval);
            }
        }
        return ret;
    }

    static public void setStrPreferences(Context context, String key, String dstr) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("VLINK", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, dstr);
            editor.commit();
        }
    }

    /**
     * Returns "" for a null context or an absent key.
     */
    static public String getPreferences(Context context, String key) {
        String ret = "";

        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("VLINK", Activity.MODE_PRIVATE);
            if (sharedPreferences.contains(key)) {
                ret = sharedPreferences.getString(key, ret);
            }
        }
        return ret;
    }

    static public void deletePreferences(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("VLINK", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }


    /**
     * The default is true, so the device ID is collected until "ime" has been stored as false.
     */
    static boolean isUseDeviceId(Context context) {
        if (_useDeviceId == null) {
            _useDeviceId = isPreferences(context, "ime", true);
        }
        return _useDeviceId;
    }

    /**
     * The cache is set before persisting, so the new value takes effect in this process even when
     * context is null and nothing is written.
     */
    static void setUseDeviceId(Context context, boolean use) {
        _useDeviceId = use;
        setBoolPreferences(context, "ime", use);
    }

    static boolean isUseSubscriberId(Context context) {
        if (_useSubscriberId == null) {
            _useSubscriberId = isPreferences(context, "ims", true);
        }
        return _useSubscriberId;
    }

    static void setUseSubscriberId(Context context, boolean use) {
        _useSubscriberId = use;
        setBoolPreferences(context, "ims", use);
    }


    static boolean isUseAndroidId(Context context) {
        if (_useAndroidId == null) {
            _useAndroidId = isPreferences(context, "and", true);
        }
        return _useAndroidId;
    }

    static void setUseAndroidId(Context context, boolean use) {
        _useAndroidId = use;
        setBoolPreferences(context, "and", use);
    }


    static boolean isUseBuildSerial(Context context) {
        if (_useBuildSerial == null) {
            _useBuildSerial = isPreferences(context, "ser", true);
        }
        return _useBuildSerial;
    }

    static void setUseBuildSerial(Context context, boolean use) {
        _useBuildSerial = use;
        setBoolPreferences(context, "ser", use);
    }


    static boolean isUseGooglePlayAdId(Context context) {
        if (_useGooglePlayAdId == null) {
            _useGooglePlayAdId = isPreferences(context, "adv", true);
        }
        return _useGooglePlayAdId;
    }

    static void setUseGooglePlayAdId(Context context, boolean use) {
        _useGooglePlayAdId = use;
        setBoolPreferences(context, "adv", use);
    }


    static boolean isUseStorageId(Context context) {
        if (_useStorageId == null) {
            _useStorageId = isPreferences(context, "uni", true);
        }
        return _useStorageId;
    }

    static void setUseStorageId(Context context, boolean use) {
        _useStorageId = use;
        setBoolPreferences(context, "uni", use);
    }


    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    static String getBuildSerial(Context context) {
        // Returns "" when disabled. On older APIs, Build.SERIAL is returned as read.
        String ret = "";
        if(!isUseBuildSerial(context)){
            return ret;
        }
        try{
            ret = Build.SERIAL;
        }catch(Exception e){
        }

        // From API 26, Build.SERIAL reads "unknown" for apps, so getSerial() is tried. That call
        // requires READ_PHONE_STATE, and a refusal or exception gives "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                (ret == null || "".equals(ret) || "UNKNOWN".equalsIgnoreCase(ret) )) {
            try{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
                    ret = Build.getSerial();
                }else{
                    ret = "";
                }
            }catch(Exception e){
                ret = "";
            }
        }
        return ret;
    }

    /**
     * With a null context the flag still defaults to true; getContentResolver then throws inside
     * the try, and "" is returned.
     */
    static String getAndroidId(Context context) {
        String ret = "";
        if(!isUseAndroidId(context)){
            return ret;
        }
        try{
            ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch(Exception e){
        }
        return ret;
    }

    /**
     * Needs READ_PHONE_STATE; without it the result is "". Whatever getSubscriberId returns is
     * passed back unchanged.
     */
    static String getSubscriberId(Context context) {
        String ret = "";
        if(!isUseSubscriberId(context)){
            return ret;
        }
        try{
            if(isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)){
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                @SuppressLint("MissingPermission") String did = telephonyManager.getSubscriberId();
                ret = did;
            }
        }catch(Exception e){
        }
        return ret;
    }

    /**
     * Same permission gate as getSubscriberId, but reads getDeviceId instead.
     */
    static String getDeviceId(Context context) {
        String ret = "";
        if(!isUseDeviceId(context)){
            return ret;
        }
        try{
            if(isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)){
                TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                @SuppressLint("MissingPermission") String did = tMgr.getDeviceId();
                ret = did;
            }
        }catch(Exception e){
        }
        return ret;
    }



    static String getGooglePlayAdId(final Context context) {
        if (!isUseGooglePlayAdId(context)) {
            return "";
        }
        return startGooglePlayAdId(context);
    }

    /**
     * Off the main thread, the ID is fetched synchronously and cached. On the main thread, an
     * AsyncTask is started and the current cache is returned at once. So the first main-thread
     * call returns "", and later calls see the ID only after onPostExecute has stored it.
     */
    static String startGooglePlayAdId(final Context context) {
        String ret;
        if (_googlePlayAdId == null || "".equals(_googlePlayAdId)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                log("in background");
                ret = getAdID(context);
                log("startGooglePlayAdId:" + ret);
                _googlePlayAdId = ret;
            } else {
                log("in foreground");
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        String ret = getAdID(context);
                        log("startGooglePlayAdId:" + ret);
                        return ret;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // onPostExecute runs on the main thread, so the cache is written there and
                        // not in the worker.
                        _googlePlayAdId = result;
                    }
                }.execute();
                ret = _googlePlayAdId;
            }
        } else {
            log("startGooglePlayAdId:" + _googlePlayAdId);
            ret = _googlePlayAdId;
        }
        return ret;
    }

    /**
     * Calls AdvertisingIdClient.getAdvertisingIdInfo(context).getId() through reflection, so this
     * class does not link against Play services. If that class is absent, ClassNotFoundException
     * is caught and "" is returned. getAdvertisingIdInfo blocks and may not run on the main
     * thread, which is why startGooglePlayAdId dispatches it.
     */
    private static String getAdID(final Context context) {

        String ret = "";
        try {
            Class classAdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            if (classAdvertisingIdClient == null) {
                log("classAdvertisingIdClient is null");
            }
            Method methodGetAdvertisingIdInfo = classAdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
            if (methodGetAdvertisingIdInfo == null) {
                log("methodGetAdvertisingIdInfo is null");
            } else {
                Object resultGetAdvertisingIdInfo = methodGetAdvertisingIdInfo.invoke(null, context);
                if (resultGetAdvertisingIdInfo == null) {
                    log("resultGetAdvertisingIdInfo is null");
                } else {
                    Class classInfo = resultGetAdvertisingIdInfo.getClass();
                    Method methodGetId = classInfo.getMethod("getId");
                    if (methodGetId == null) {
                        log("methodGetId is null");
                    } else {
                        Object resultGetId = methodGetId.invoke(resultGetAdvertisingIdInfo);
                        // A non-String or null ID leaves "".
                        if (resultGetId instanceof String) {
                            ret = (String) resultGetId;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions thrown inside invoke arrive wrapped in InvocationTargetException, so the
            // cause holds the real error.
            log("getAdID Exception:" + String.valueOf(e.getCause()));
        }
        return ret;
    }


    //--------------------- SD CARD --------------------
    private static final String EXTERNAL_DIR_NAME = "/.com.renralia/";
    /**
     * The file is "<external storage root>/.com.renralia/.metadata". Its content is "vic" followed
     * by the ID, encoded with ENC.
     */
    private static final String EXTERNAL_FILE_NAME = ".metadata";
    private static final String ENC = "UTF-8";

    /**
     * The lookup order is: disabled returns ""; the cache is returned if non-empty; then the
     * external file is read if permitted; then the "unique_id" preference. A non-empty file value
     * overwrites the preference. Example: a file holding "vicabc" returns "abc", and "abc" is
     * stored under "unique_id".
     */
    static String getStorageId(Context context) {
        String ret = "";
        if (!isUseStorageId(context)) {
            return ret;
        }
        if (!"".equals(_storageId)) {
            ret = _storageId;
            return ret;
        }
        boolean isPermitted;
        // From KitKat on, reading only needs READ_EXTERNAL_STORAGE; earlier versions check
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isPermitted = isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            isPermitted = isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (isPermitted) {
            ret = readExternalStorage();
        }
        else {
            log("is not granted permission.");
        }
        if (!"".equals(ret)){
            setStrPreferences(context,"unique_id",ret);
            _storageId = ret;
        }else{
            ret = getPreferences(context,"unique_id");
            _storageId = ret;
        }
        return ret;
    }

    /**
     * An empty ID is ignored. The file is written only with WRITE_EXTERNAL_STORAGE, but the
     * preference and the cache are updated either way.
     */
    static void saveStorageId(Context context,String unique_id) {
        if ("".equals(unique_id)) {
            return;
        }
        boolean isPermitted = isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (isPermitted) {
            writeExternalStorage(unique_id);
        }
        setStrPreferences(context,"unique_id",unique_id);
        _storageId = unique_id;
    }

    private static void writeExternalStorage(String unique_id) {
        String storageRoot = Environment.getExternalStorageDirectory().getPath();
        File dirInfo = new File(storageRoot, EXTERNAL_DIR_NAME);
        // A non-directory at the directory path is deleted and replaced with a directory. If that
        // fails, the exception is swallowed and the later write fails silently.
        if (!dirInfo.exists() || !dirInfo.isDirectory()) {
            try {
                dirInfo.delete();
                dirInfo.mkdir();
            } catch (Exception e) {
            }
        }

        File fileInfo = new File(storageRoot, EXTERNAL_DIR_NAME + EXTERNAL_FILE_NAME);
        boolean isWriteFile = true;
        // An existing file that yields a non-empty ID is kept, so the first saved ID stays in the
        // file. Example: with the file holding "vicabc", saveStorageId(ctx, "xyz") leaves the file
        // unchanged while the preference and the cache become "xyz". A later process with no cache
        // then reads "abc" from the file.
        if (fileInfo.exists()) {
            if (fileInfo.isFile()) {
                if (!"".equals(readExternalStorage())) {
                    isWriteFile = false;
                }
            } else {
                try {
                    // A directory at the file path is removed so that FileOutputStream can create
                    // the file; deleting a non-empty directory fails and the write then throws.
                    fileInfo.delete();
                } catch (Exception e) {
                }
            }
        }
        if (isWriteFile) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fileInfo);
                // The "vic" prefix is what readExternalStorage checks before trusting the content.
                fos.write(("vic" + unique_id).getBytes(ENC));
            } catch (Exception e) {
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private static String readExternalStorage() {
        String ret = "";
        String storageRoot = Environment.getExternalStorageDirectory().getPath();
        File fileInfo = new File(storageRoot, EXTERNAL_DIR_NAME + EXTERNAL_FILE_NAME);
        String tmp;
        if (fileInfo.exists() && fileInfo.isFile()) {
            RandomAccessFile rf = null;
            try {
                rf = new RandomAccessFile(fileInfo, "r");
                // The whole file is read into memory, with its length cast to int.
                byte[] bs = new byte[(int) rf.length()];
                rf.readFully(bs);
                tmp = new String(bs, ENC);
                // Content without the "vic" prefix, or any read error, yields "". For "vicabc" the
                // result is "abc".
                if (tmp.startsWith("vic")) {
                    ret = tmp.substring(3);
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (rf != null) {
                        rf.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Discards its argument, so every log call in this class produces no output.
     */
    static void log(String log) {
    }

    /**
     * Any exception thrown by the check is caught and treated as not granted.
     */
    private static boolean isPermissionGranted(Context context, String permission) {
        boolean ret = false;
        try {
            if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                log("is not granted:" + permission);
            } else {
                log("is granted:" + permission);
                ret = true;
            }
        } catch (Exception e) {
            log("is permission granted exception:" + String.valueOf(e.getCause()));
        }
        return ret;
    }
}
