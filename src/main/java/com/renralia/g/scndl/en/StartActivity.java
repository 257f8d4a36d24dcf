/*
 * Launcher screen that opens the Unity screen and finishes at once, so backing out of Unity does
 * not return here.
 */
package com.renralia.g.scndl.en;

import android.app.Activity;
import android.os.Bundle;

import com.renralia.define.VLView;

/**
 * ゲームスタート画面<br>
 * Unity画面を開いて終了する。
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(VLView.UNITY.getIntent());
        finish();
    }
}
