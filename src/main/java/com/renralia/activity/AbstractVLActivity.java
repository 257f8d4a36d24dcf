package com.renralia.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 画面の基底Activity<br>
 * ライフサイクルをテンプレートメソッドに振り分ける。
 */
public abstract class AbstractVLActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        create(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    @Override
    protected void onDestroy() {
        // destroy() runs before super.onDestroy(), so subclasses release their resources while the
        // Activity is still intact. create() and resume() run only after the super call.
        destroy();
        super.onDestroy();
    }

    /**
     * 画面生成時の処理
     *
     * @param savedInstanceState 保存された状態
     */
    protected abstract void create(Bundle savedInstanceState);

    /**
     * 画面再開時の処理
     */
    protected abstract void resume();

    /**
     * 画面破棄時の処理<br>
     * public: the SDK's Context declares a public destroy() that this overrides.
     */
    public abstract void destroy();
}
