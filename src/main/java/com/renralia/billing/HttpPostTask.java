/*
 * Sends a URL-encoded form to one URL off the UI thread and hands the outcome to an
 * HttpPostHandler on the UI thread, optionally behind a progress dialog that can't be cancelled.
 * Parameters must be added with addPostParam before execute, because doInBackground reads the
 * builder once. A null or "-1" answer becomes onPostFailed with "ERROR:201", and any other answer
 * goes to onPostSuccess.
 */
package com.renralia.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.renralia.util.VLStringUtil;
import com.renralia.vlink.sdk.HttpPost;

/**
 * フォームをPOSTし、結果をUIスレッドでハンドラへ渡すタスク.
 */
public class HttpPostTask extends AsyncTask<Void, Void, String> {

  /**
   * 通信失敗時のエラーコード.
   */
  private static final String ERROR_CODE = "201";

  private final Activity mActivity;

  private final String mUrl;

  private final HttpPostHandler mHandler;

  private final boolean mShowProgress;

  private final StringBuilder mParams = new StringBuilder();

  private ProgressDialog mProgressDialog;

  public HttpPostTask(Activity activity, String url, HttpPostHandler handler, boolean showProgress) {
    mActivity = activity;
    mUrl = url;
    mHandler = handler;
    mShowProgress = showProgress;
  }

  /**
   * POSTパラメータを追加する（URLエンコード、nullは空文字）.
   */
  public void addPostParam(String key, String value) {
    // An ampersand goes before each pair after the first, e.g. adding (a, "x y") then (b, null)
    // gives "a=x+y&b=".
    if (mParams.length() != 0) {
      mParams.append('&');
    }
    mParams.append(VLStringUtil.encode(key)).append('=')
        .append(VLStringUtil.encode(value == null ? "" : value));
  }

  @Override
  protected void onPreExecute() {
    if (mShowProgress) {
      mProgressDialog = new ProgressDialog(mActivity);
      mProgressDialog.setCancelable(false);
      mProgressDialog.show();
    }
  }

  @Override
  protected String doInBackground(Void... params) {
    return HttpPost.getHttpPostResponseData(mUrl, mParams.toString(), ERROR_CODE);
  }

  @Override
  protected void onPostExecute(String response) {
    // The dialog exists only when mShowProgress was true, hence the null check.
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
    }
    // HttpPost gives null for no answer or an empty body, and "-1" for a status other than 200.
    if (response == null || "-1".equals(response)) {
      mHandler.onPostFailed("ERROR:" + ERROR_CODE);
    } else {
      mHandler.onPostSuccess(response);
    }
  }
}
