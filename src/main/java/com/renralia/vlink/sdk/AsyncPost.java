/*
 * Runs HttpPost off the UI thread with the URL, parameter string and error code as the three
 * execute arguments. It hands the raw answer to the callback on the UI thread.
 */
package com.renralia.vlink.sdk;

import android.os.AsyncTask;

/**
 * HttpPostをバックグラウンドで実行し、応答をメインスレッドでコールバックへ渡すクラスです。
 * execute(url, param, errorCode)で実行します。
 */
public class AsyncPost extends AsyncTask<String, Void, String> {

    /**
     * 応答（null、"-1"、または本文）を受け取るコールバックです。
     */
    public interface AsyncPostCallback {
        void onPostExecute(String string);
    }

    private final AsyncPostCallback callback;

    public AsyncPost(AsyncPostCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // Expects exactly three arguments in this order: URL, parameters, error code.
        return HttpPost.getHttpPostResponseData(params[0], params[1], params[2]);
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onPostExecute(result);
    }
}
