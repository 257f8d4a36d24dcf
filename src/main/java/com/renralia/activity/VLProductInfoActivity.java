/*
 * An IntentService that looks up one product's price and sends it to a Unity object as JSON.
 * onHandleIntent stores the extras in static fields and binds the store's billing service. It then
 * calls getItemPriceExec, which polls getSkuDetails until a call completes without an exception,
 * sends {itemId: price} to Unity and unbinds. The connection callback and the static methods share
 * these static fields, so each request overwrites the previous one's values.
 */
package com.renralia.activity;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;
import com.renralia.util.VLLogUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイテム価格を取得してUnityへ返すサービスクラス
 */
public class VLProductInfoActivity extends IntentService {
	private static Context context;
	private static IInAppBillingService billingService;
	private static String productId = "";
	private static String itemId = "";
	private static String objectName = "";
	private static String methodName = "";
	private static String price = "";
	/**
	 * The bind action; onHandleIntent sets the package to com.android.vending before binding, so
	 * the bind goes to the store app.
	 */
	private static Intent m_intent = new Intent(
			"com.android.vending.billing.InAppBillingService.BIND");

	public VLProductInfoActivity() {
		super("VLProductInfoActivity");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		context = getApplicationContext();

		Bundle bundle = intent.getExtras();
		itemId = bundle.getString("itemId");
		productId = bundle.getString("productId");
		objectName = bundle.getString("objectName");
		methodName = bundle.getString("methodName");

		VLLogUtil.logD("VLProductInfoActivity onHandleIntent --> itemId:"
				+ itemId + " productId:" + productId);

		m_intent.setPackage("com.android.vending");
		try {
			context.bindService(m_intent, serviceConn,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		getItemPriceExec();
	}

	/**
	 * The connection supplies billingService to the polling loop; until onServiceConnected runs,
	 * that field is null.
	 */
	private static ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			context.unbindService(serviceConn);
		}
	};

	private static void getItemPriceExec() {
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(productId);

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		// サービスに接続されて価格が取得できるまで繰り返す
		boolean resCode = false;
		price = "";
		while (!resCode) {
			try {
				// Uses billing API version 3 and the "inapp" item type. Any exception, including
				// the one raised while billingService is still null, is caught, and the loop tries
				// again.
				Bundle skuDetails = billingService.getSkuDetails(3,
						context.getPackageName(), "inapp", querySkus);
				int responeCode = skuDetails.getInt("RESPONSE_CODE");

				if (responeCode == 0) {
					ArrayList<String> response_list = skuDetails
							.getStringArrayList("DETAILS_LIST");
					for (String res : response_list) {
						JSONObject jobj = new JSONObject(res);
						// With several entries the last price wins; with no entries or a nonzero
						// code, price stays empty.
						price = jobj.getString("price");
					}
				}
				resCode = true;

				VLLogUtil
						.logD("VLProductInfoActivity getItemPriceExec --> productId:"
								+ productId + " price:" + price);
			} catch (Exception e) {
				resCode = false;
				e.printStackTrace();
			}
		}

		JSONObject resObj = new JSONObject();
		try {
			// Keyed by itemId, not productId; for example, itemId "gem" and price "$0.99" give
			// {"gem":"$0.99"}.
			resObj.accumulate(itemId, price);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UnityPlayer.UnitySendMessage(objectName, methodName, resObj.toString());

		releaseBind();
	}

	public static void releaseBind() {
		// Unbinds only if a connection was made, since billingService is set only in
		// onServiceConnected.
		if (billingService != null) {
			context.unbindService(serviceConn);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
