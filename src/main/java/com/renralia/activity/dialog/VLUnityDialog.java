/*
 * Shows a native alert whose text comes from a JSON string sent by Unity. Pressing a button sends
 * "true" for OK or "false" for NG back to the Unity object and method named in that same JSON. The
 * constructor parses the JSON once. show() reads the title, message and button labels from it, and
 * answer() builds a click listener that reads the return target.
 */
package com.renralia.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renralia.define.VLUnityParam;
import com.renralia.dto.VLJSONObject;
import com.renralia.util.VLStringUtil;
import com.unity3d.player.UnityPlayer;

/**
 * Unityから表示するネイティブダイアログ<br>
 * OKでtrue、NGでfalseをUnityへ返す。
 */
public class VLUnityDialog {

    private final Activity activity;

    private final VLJSONObject obj;

    public VLUnityDialog(Activity activity, String json) {
        this.activity = activity;
        // Bad or null JSON gives an empty object here, so every label and return name then reads
        // as null.
        this.obj = VLJSONObject.create(json);
    }

    /**
     * ダイアログを表示する。
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(obj.getString(VLUnityParam.DIALOG_TITLE));
        builder.setMessage(obj.getString(VLUnityParam.DIALOG_MESSAGE));
        builder.setPositiveButton(obj.getString(VLUnityParam.DIALOG_OK), answer(true));
        String ng = obj.getString(VLUnityParam.DIALOG_NG);
        // The negative button is added only when the NG label is present and not empty, so JSON
        // without it gives a one-button dialog that can only answer true.
        if (ng != null && ng.length() != 0) {
            builder.setNegativeButton(ng, answer(false));
        }
        // Back presses and outside taps do not close the dialog, so it is closed by a button that
        // reports to Unity.
        builder.setCancelable(false);
        builder.create().show();
    }

    private DialogInterface.OnClickListener answer(final boolean ret) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The return object and method names are read at click time, and a missing key
                // gives null for that name.
                UnityPlayer.UnitySendMessage(obj.getString(VLUnityParam.RETURN_OBJECT_NAME),
                        obj.getString(VLUnityParam.RETURN_METHOD_NAME),
                        VLStringUtil.convertBooleanToString(ret));
            }
        };
    }
}
