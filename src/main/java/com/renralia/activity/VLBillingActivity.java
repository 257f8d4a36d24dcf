/*
 * Runs one in-app purchase for a Unity caller and reports the outcome back to it. create() copies
 * the caller's JSON extras into the billing, CGI and user preferences. resume() builds the billing
 * helper once behind a spinner, and a successful setup calls postStartApi. The start API returns
 * buy_temp_data and purchase_id, which launch the store flow. The store's result arrives in
 * onActivityResult, or comes from an already-owned item on code 7, and postFinishApi then sends
 * the purchase data, signature and temp data to the server. Each outcome ends in billingBack,
 * either directly or through the OK button of a dialog, and billingBack answers Unity, clears the
 * billing preferences and finishes.
 */
package com.renralia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.renralia.billing.HttpPostHandler;
import com.renralia.billing.HttpPostTask;
import com.renralia.billing.IabHelper;
import com.renralia.billing.IabPurchase;
import com.renralia.billing.IabResult;
import com.renralia.define.VLUnityParam;
import com.renralia.dto.VLJSONObject;
import com.renralia.preference.VLBillingPref;
import com.renralia.preference.VLCgiPref;
import com.renralia.preference.VLUserPref;
import com.renralia.util.VLLogUtil;
import com.renralia.util.VLRemarketingUtil;
import com.renralia.util.VLSecurityUtil;
import com.renralia.util.VLStringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 決済処理を行うアクティビティクラス
 * 
 *            ◆ 処理概要
 * 	・１回目POST：決済開始ＡＰＩ接続<br>
 * 	 　　　HttpPostTaskを実行し、サーバー側　(START)ＡＰＩへアクセス<br>
 * 	 　　　＜正常な場合＞ ・決済用パラメータの収集 ・課金処理開始<br>
 * 	 　　　＜失敗した場合＞ ・エラー表示 ・処理の終了<br>
 * 	・課金処理 ⇒ 決済完了<br>
 * 	 　＜決済完了時＞<br>
 * 	 　　　・ＰＯＳＴ２回目　決済終了ＡＰＩ<br>
 * 	 　＜処理を途中でキャンセルした場合＞<br>
 * 	 　　　レスポンスコードより判断<br>
 */

public class VLBillingActivity extends AbstractVLActivity {

	/**
	 * Both flags are cleared in create, and resume sets up billing only while both are false.
	 * _setUpFlag turns true once setup succeeds, so coming back from the store screen does not
	 * start a second setup.
	 */
	private boolean _setUpFlag;
	private boolean _responseFlag;

	/**
	 * Shown by setupBilling and cancelled only when setup succeeds, just before the start API is
	 * called.
	 */
	private ProgressDialog _progressDialog = null;
	private IabHelper _billingHelper = null;

	private String screenName;

	/**
	 * Filled by switchMessage in create, before any dialog reads them; each stays empty until
	 * then.
	 */
	private String MESSAGE_CONNECTION = "";
	private String MESSAGE_ERROR = "";
	private String MESSAGE_PURCHASE_FAIL = "";
	private String MESSAGE_UNEXPECTED_ERROR = "";
	private String MESSAGE_PURCHASE_CANCEL = "";
	private String MESSAGE_PURCHASE_SUCCESS = "";
	private String MESSAGE_BOUGHT_SUCCESS = "";
	@SuppressWarnings("unused")
	private String MESSAGE_CONFIRM = "";
	private String MESSAGE_RESUME_PROCESS = "";

	private static final String BUY_ROUTE_LOG_NONE = "0";
	private static final String BUY_ROUTE_LOG_WRITE = "1";
	/**
	 * Passed to startBuyFlow and checked in onActivityResult, so a result for any other request
	 * code is ignored even when its response code is 0.
	 */
	public static final int ACTION_CHARGE_REQUEST = 1;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void create(Bundle savedInstanceState) {
		_setUpFlag = false;
		_responseFlag = false;

		// Must run before setupBilling, which puts MESSAGE_CONNECTION on the spinner.
		switchMessage(getApplicationContext());

		// get extra Data and set Billing Preferences Data
		String unityString = getIntent().getStringExtra(
				VLUnityParam.PUT_EXTRA_UNITY_DATA.getParam());
		// The values stored below are read later by postStartApi, postFinishApi and billingBack,
		// so they must be in place before resume triggers setup. screenName stays in a field and
		// is used only for the remarketing tag on success.
		VLJSONObject unityObject = VLJSONObject.create(unityString);
		VLUserPref.setDlapUid(unityObject
				.getString(VLUnityParam.DLAP_UID));
		VLBillingPref.setProductNumber(unityObject
				.getString(VLUnityParam.PRODUCT_NUMBER));
		VLBillingPref.setReturnObjectName(unityObject
				.getString(VLUnityParam.RETURN_OBJECT_NAME));
		VLBillingPref.setReturnMethodName(unityObject
				.getString(VLUnityParam.RETURN_METHOD_NAME));
		screenName = unityObject.getString(VLUnityParam.SCREEN_NAME);
		VLBillingPref.setBuyRoute(unityObject
				.getString(VLUnityParam.BUY_ROUTE));
		VLCgiPref.setUrlStart(unityObject
				.getString(VLUnityParam.URL_START));
		VLCgiPref.setUrl(unityObject.getString(VLUnityParam.URL));

		VLLogUtil.logD("FromUnity : " + unityObject.toString());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void resume() {
		// セットアップ前、かつ応答未受信の場合のみ課金処理をセットアップする
		if ((!_setUpFlag) && (!_responseFlag)) {
			setupBilling();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void destroy() {
		// The null check covers an activity destroyed before resume ever created the helper.
		if (_billingHelper != null) {

			// 課金処理クラス解放
			_billingHelper.dispose();
		}
		_billingHelper = null;
	}

	/**
	 * 購入処理の結果をUnityに戻す
	 * @param ret true : 成功, false : 失敗
	 */
	public void billingBack(boolean ret) {

		VLLogUtil.logD("returnObject : ",
				VLBillingPref.getReturnObjectName());
		VLLogUtil.logD("returnMethod : ",
				VLBillingPref.getReturnMethodName());

		// The Unity object and method names are read from preferences before VLBillingPref.clear()
		// wipes them, which is why the clear comes after the send.
		UnityPlayer.UnitySendMessage(VLBillingPref.getReturnObjectName(),
				VLBillingPref.getReturnMethodName(), VLStringUtil
						.convertBooleanToString(ret));

		// clear Preferences User Data
		VLBillingPref.clear();

		this.finish();
	}

	/**
	 * 課金処理を構築します<br>
	 */
	private void setupBilling() {
		VLLogUtil.logMethodStart();

		// progress dialog
		_progressDialog = new ProgressDialog(this);
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progressDialog.setMessage(MESSAGE_CONNECTION);
		_progressDialog.show();

		// 課金処理用インスタンス初期化
		_billingHelper = new IabHelper(this);
		// Setup finishes asynchronously, and the listener alone decides whether the purchase goes
		// ahead.
		_billingHelper
				.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					// バインドが終わったら呼び出してもらえます。
					@Override
					public void onIabSetupFinished(IabResult result) {
						VLLogUtil.logMethodStart();

						// A failed setup reports false to Unity and closes the activity.
						if (!result.isSuccess()) {
							billingBack(false);
							return;
						}

						// Set before the purchase starts, so a resume while the store screen is
						// closing does not build a second helper.
						_setUpFlag = true;

						_progressDialog.cancel();

						// 決済処理開始
						startBuyFlow();

						VLLogUtil.logMethodEnd();
					}
				});

		VLLogUtil.logMethodEnd();
	}

	/**
	 * 決済処理を開始
	 */
	private void startBuyFlow() {
		VLLogUtil.logMethodStart();

		// 決済開始APIを実行
		postStartApi();

		VLLogUtil.logMethodEnd();
	}

	/**
	 * Googleの課金処理結果受け取り （１回目のAPI実行後、ＧＯＯＧＬＥＰＬＡＹの販売ＡＰＩからのコールバック）<br>
	 * 
	 * {@inheritDoc}
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		VLLogUtil.logMethodStart();

		super.onActivityResult(requestCode, resultCode, data);

		// 購入結果のレスポンスコードを取得
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

		// 0 : OK
		if (responseCode == 0) {
			if (ACTION_CHARGE_REQUEST == requestCode) {
				VLBillingPref.setPurchaseData(data
						.getStringExtra("INAPP_PURCHASE_DATA"));
				VLBillingPref.setSignatureData(data
						.getStringExtra("INAPP_DATA_SIGNATURE"));
				// Sent as buy_type to the finish API for purchases that came through the store
				// flow.
				VLBillingPref.setBuyType("1");

				// purchase_dataとsignature_dataがnullまたは空の場合、エラーダイアログを表示します
				if ((VLBillingPref.getPurchaseData() == null)
						|| (VLBillingPref.getSignatureData() == null)
						|| (VLBillingPref.getPurchaseData().length() == 0)
						|| (VLBillingPref.getSignatureData().length() == 0)) {
					showErrorDialog(MESSAGE_ERROR, MESSAGE_PURCHASE_CANCEL);
				} else {
					// 決済終了APIを実行
					postFinishApi();
				}
			}
		} else if (responseCode == 1) {

			// ユーザーが決済をキャンセルした時の処理
			billingBack(false);

		} else {

			// その他のエラーコードの場合はエラーダイアログを表示します
			showErrorDialog(MESSAGE_ERROR, MESSAGE_PURCHASE_CANCEL);
		}

		VLLogUtil.logMethodEnd();
	}

	/**
	 * 決済開始APIを行う<br>
	 * 課金処理スタート用API POST実行
	 * （１回目のAPI実行）
	 */
	private void postStartApi() {

		VLLogUtil.logMethodStart();
		// ステータス更新通信コールバック処理の生成
		HttpPostHandler handler = new HttpPostHandler() {
			@Override
			public void onPostSuccess(String response) {

				VLLogUtil.logD("PostStartResuponse : ", response);

				// The raw response is passed through VLSecurityUtil.decode before JSON parsing,
				// and the "result" string is read as a boolean. A false result shows error 202 and
				// stops before any store flow starts.
				String jsonResponse = VLSecurityUtil.decode(response);
				VLJSONObject resjson = VLJSONObject
						.create(jsonResponse);

				boolean isResult = resjson.getStringToBoolean("result");
				if (!isResult) {
					showErrorDialog(MESSAGE_ERROR,
							MESSAGE_UNEXPECTED_ERROR + " ERROR:202");
					return;
				}

				// SharedPreferencesにbuy_temp_dataを保存
				// 決済終了APIの実行時に使うパラメータです
				VLBillingPref.setBuyTempData(resjson.getString("buy_temp_data"));

				// 決済開始
				int responseCode = _billingHelper.startBuyFlow(
						VLBillingActivity.this,
						VLBillingPref.getProductNumber(), ACTION_CHARGE_REQUEST,
						resjson.getString("purchase_id"));

				// 7 : 当該商品がすでに購入済みの場合は
				// 購入済みの商品情報で決済終了処理を行う
				if (responseCode == 7) {
					// すでに購入済みの商品情報を取得
					IabPurchase purchase = _billingHelper
							.checkPurchasedItem(VLBillingPref.getProductNumber());

					// 購入済みの商品が存在する場合は通常の購入済み処理を実行する
					if (purchase != null) {
						// Code 7 means the product is already owned. Its stored purchase data and
						// signature stand in for a store result, so the finish API can grant it
						// without a new purchase. With any other code besides 6, this handler does
						// nothing more, and the store's answer arrives later in onActivityResult.
						VLLogUtil.logD(getApplicationContext(), "Purchase : "
								+ purchase.getPurchaseData());

						// 決済パラメータを保存
						VLBillingPref.setPurchaseData(purchase
								.getPurchaseData());
						VLBillingPref.setSignatureData(purchase
								.getSignatureData());

						// 決済終了APIを実行
						postFinishApi();
					} else {
						// 予期せぬエラーのメッセージを表示し処理を終了
						showErrorDialog(MESSAGE_ERROR, MESSAGE_UNEXPECTED_ERROR);
						return;
					}
				} else if (responseCode == 6) {
					// 6 : エラーメッセージを表示し処理を終了
					showErrorDialog(MESSAGE_ERROR, MESSAGE_PURCHASE_FAIL);
					return;
				}
			}

			// The error code from the task is shown as the dialog message, and OK reports false.
			@Override
			public void onPostFailed(String errorCode) {

				// エラーメッセージを表示し処理を終了
				showErrorDialog(MESSAGE_ERROR, errorCode);
			}
		};
		
		VLLogUtil.logD("getUrlStart : ", VLCgiPref.getUrlStart());

		// ステータス更新通信の実行
		HttpPostTask task = new HttpPostTask(this,
				VLCgiPref.getUrlStart(), handler, true);
		// dlap_uid is the only parameter of the start call.
		task.addPostParam("dlap_uid"
				, VLUserPref.getDlapUid());

		// POST送信を実行します。
		task.execute();
		VLLogUtil.logMethodEnd();
	}

	/**
	 * 決済終了APIを行う<br>
	 * 課金処理終了用API（２回目のAPI実行）
	 */
	private void postFinishApi() {
		VLLogUtil.logMethodStart();

		// ステータス更新通信コールバック処理の生成
		HttpPostHandler handler = new HttpPostHandler() {

			@Override
			public void onPostSuccess(String response) {

				VLLogUtil.logD("PostFinishResuponse : ", response);

				String jsonResponse = VLSecurityUtil.decode(response);
				VLJSONObject resjson = VLJSONObject
						.create(jsonResponse);

				// A false result shows error 203 and ends the flow, as postStartApi does after 202.
				boolean isResult = resjson.getStringToBoolean("result");
				if (!isResult) {
					showErrorDialog(MESSAGE_ERROR,
							MESSAGE_UNEXPECTED_ERROR + " ERROR:203");
					return;
				}

				// Only a positive give_status counts as success; for example, 0 leads to error 207
				// and a false result.
				int giveStatus = resjson.getInt("give_status");

				if (giveStatus > 0) {
					VLLogUtil.logD("startConsumeFlow : ", giveStatus);
					
					// Tagged before billingBack, because billingBack finishes the activity.
					VLRemarketingUtil.tagRemarketing(screenName);
					
					// Success goes straight to Unity without showing showSuccessDialog.
					billingBack(true);
					
				} else {
					// エラーメッセージを表示し処理を終了
					showErrorDialog(MESSAGE_ERROR,
							MESSAGE_UNEXPECTED_ERROR + " ERROR:207");
				}
			}

			@Override
			public void onPostFailed(String errorCode) {

				// エラーメッセージを表示し処理を終了
				showErrorDialog(MESSAGE_ERROR, errorCode);
			}

		};

		VLLogUtil.logD("getUrl : ", VLCgiPref.getUrl());
		VLLogUtil.logD("purchase_data : ", VLBillingPref.getPurchaseData());
		VLLogUtil.logD("signature_data : ", VLBillingPref.getSignatureData());
		VLLogUtil.logD("buy_temp_data : ", VLBillingPref.getBuyTempData());

		// ステータス更新通信の実行
		HttpPostTask task = new HttpPostTask(this, VLCgiPref.getUrl(), handler,
				true);
		// buy_temp_data from the start response ties this call to the earlier start call, and
		// buy_route and the Unity-supplied values come from create.
		task.addPostParam("dlap_uid", VLUserPref.getDlapUid());
		task.addPostParam("purchase_data",
				VLBillingPref.getPurchaseData());
		task.addPostParam("signature_data",
				VLBillingPref.getSignatureData());
		task.addPostParam("buy_temp_data",
				VLBillingPref.getBuyTempData());
		task.addPostParam("buy_route",
				VLBillingPref.getBuyRoute());
		task.addPostParam("buy_type", VLBillingPref.getBuyType());

		// POST送信を実行します。
		task.execute();

		VLLogUtil.logMethodEnd();
	}

	/**
	 * エラーダイアログの表示
	 * 
	 * @param title
	 *            エラーダイアログに表示するタイトル
	 * @param message
	 *            エラーダイアログに表示するメッセージ
	 */
	public void showErrorDialog(String title, String message) {
		// The dialog cannot be cancelled, so the only way out is OK, which reports false to Unity
		// and finishes.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);

		// OKボタン
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						billingBack(false);
					}
				});

		alertDialogBuilder.setCancelable(false);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * 成功ダイアログの表示
	 */
	public void showSuccessDialog() {
		// Same non-cancelable pattern as the error dialog, but OK reports true.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(MESSAGE_PURCHASE_SUCCESS);
		alertDialogBuilder.setMessage(MESSAGE_BOUGHT_SUCCESS);

		// OKボタン
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						billingBack(true);
					}
				});

		alertDialogBuilder.setCancelable(false);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Chooses English or Japanese texts from the package name. find() with ".en$" matches any
	 * character followed by "en" at the end, so both "com.example.game.en" and "com.example.gamen"
	 * pick English.
	 */
	private void switchMessage(Context context) {
		String pattern = ".en$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(context.getPackageName());
		if (m.find()) {
			MESSAGE_CONNECTION = "Processing...";
			MESSAGE_ERROR = "Error";
			MESSAGE_PURCHASE_FAIL = "Failed to complete purchase.";
			MESSAGE_UNEXPECTED_ERROR = "An unexpected error has occurred.";
			MESSAGE_PURCHASE_CANCEL = "Purchase has been cancelled.";
			MESSAGE_PURCHASE_SUCCESS = "Purchase complete";
			MESSAGE_BOUGHT_SUCCESS = "Purchased.";
			MESSAGE_CONFIRM = "Confirming";
			MESSAGE_RESUME_PROCESS = "Restarting previously interrupted action.";
		} else {
			MESSAGE_CONNECTION = "処理中・・・";
			MESSAGE_ERROR = "エラー";
			MESSAGE_PURCHASE_FAIL = "購入処理が失敗しました";
			MESSAGE_UNEXPECTED_ERROR = "予期せぬエラーが発生しました。";
			MESSAGE_PURCHASE_CANCEL = "購入処理がキャンセルされました";
			MESSAGE_PURCHASE_SUCCESS = "購入成功";
			MESSAGE_BOUGHT_SUCCESS = "購入しました。";
			MESSAGE_CONFIRM = "確認";
			MESSAGE_RESUME_PROCESS = "前回中断した処理を再開します。";
		}
	}
}
