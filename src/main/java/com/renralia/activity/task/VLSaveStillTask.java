/*
 * Downloads the file at the URL in Unity's JSON into the shared Pictures directory and reports
 * "true" or "false" to the Unity object and method named in the JSON. onPreExecute shows a
 * progress dialog that can't be cancelled, on the UI thread. doInBackground streams the response
 * body to disk and asks the media scanner to index the file. onPostExecute dismisses the dialog
 * and sends the result. The dialog field is set in onPreExecute and read in onPostExecute, so the
 * task relies on AsyncTask running these steps in that order.
 */
package com.renralia.activity.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.renralia.define.VLUnityParam;
import com.renralia.dto.VLJSONObject;
import com.renralia.util.VLLogUtil;
import com.renralia.util.VLStringUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * スチルをダウンロードしてPicturesに保存するタスク<br>
 * 結果（true/false）をUnityへ返す。
 */
public class VLSaveStillTask extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;

    private final VLJSONObject obj;

    private ProgressDialog progressDialog;

    public VLSaveStillTask(Activity activity, String json) {
        this.activity = activity;
        this.obj = VLJSONObject.create(json);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(obj.getString(VLUnityParam.LOADING_MESSAGE));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = obj.getString(VLUnityParam.URL);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The result of mkdirs is ignored; if the directory can't be made, the
            // FileOutputStream below throws and the task reports false.
            dir.mkdirs();
            // The file name is the URL's last path segment, e.g. .../stills/a01.png is saved as
            // Pictures/a01.png, replacing any file of that name.
            File file = new File(dir, Uri.parse(url).getLastPathSegment());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
                in.close();
            }
            // Lets the gallery find the new file; the scan runs asynchronously and its outcome is
            // not awaited before returning true.
            MediaScannerConnection.scanFile(activity, new String[] {file.getPath()}, null, null);
            return true;
        } catch (Exception e) {
            VLLogUtil.logE("still not saved : ", e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        progressDialog.dismiss();
        UnityPlayer.UnitySendMessage(obj.getString(VLUnityParam.RETURN_OBJECT_NAME),
                obj.getString(VLUnityParam.RETURN_METHOD_NAME),
                VLStringUtil.convertBooleanToString(result));
    }
}
