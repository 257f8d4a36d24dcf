/*
 * Wraps the Play in-app billing service (API 3, "inapp" items) through an AIDL binding held on the
 * application context. startSetup binds to the service and, once connected, tells the listener
 * whether billing is supported. startBuyFlow and checkPurchasedItem call the bound service, so
 * they need a successful setup first. dispose unbinds and clears the service. Binder failures map
 * to response code 6.
 */
package com.renralia.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Google Playの課金サービス（API version 3, inapp）を扱うクラス.
 */
public class IabHelper {

  /**
   * セットアップ完了の通知を受けるリスナー.
   */
  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  private static final int API_VERSION = 3;

  private static final String ITEM_TYPE_INAPP = "inapp";

  /**
   * 課金サービスを利用できない.
   */
  private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

  /**
   * 処理中のエラー.
   */
  private static final int BILLING_RESPONSE_RESULT_ERROR = 6;

  private final Context mContext;

  private IInAppBillingService mService;

  private ServiceConnection mServiceConn;

  public IabHelper(Context context) {
    // Uses the application context so the binding is not tied to the lifetime of the Activity that
    // created the helper.
    mContext = context.getApplicationContext();
  }

  /**
   * 課金サービスにバインドし、課金が利用できるかを通知する.
   */
  public void startSetup(final OnIabSetupFinishedListener listener) {
    // The listener is called from onServiceConnected, or at once on this thread when bindService
    // fails.
    mServiceConn = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IInAppBillingService.Stub.asInterface(service);
        // Starts as 3 (unavailable), so a null stub is reported as unavailable and not as success.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
          if (mService != null) {
            response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
                ITEM_TYPE_INAPP);
          }
        } catch (RemoteException e) {
          response = BILLING_RESPONSE_RESULT_ERROR;
        }
        listener.onIabSetupFinished(new IabResult(response, "Setup"));
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect; the connection stays registered, so the system can reconnect and
        // call onServiceConnected again.
        mService = null;
      }
    };
    // setPackage limits the bind to the Play Store app; newer Android versions refuse an implicit
    // service intent.
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    intent.setPackage("com.android.vending");
    if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
      // Nulled so that dispose does not unbind a connection that was never bound.
      mServiceConn = null;
      listener.onIabSetupFinished(
          new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
    }
  }

  /**
   * 購入画面を開始する.
   *
   * @return レスポンスコード（0:開始, 7:購入済み, 6:エラー など）
   */
  public int startBuyFlow(Activity activity, String sku, int requestCode, String developerPayload) {
    try {
      Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
          ITEM_TYPE_INAPP, developerPayload);
      // 0 means a buy intent was issued; any other code is returned as is for the caller to
      // handle, e.g. 7 when the item is already owned.
      int response = buyIntentBundle.getInt("RESPONSE_CODE");
      if (response == 0) {
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // The purchase result comes back to the activity's onActivityResult under this
        // requestCode.
        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
            new Intent(), 0, 0, 0);
      }
      return response;
    } catch (RemoteException | IntentSender.SendIntentException e) {
      return BILLING_RESPONSE_RESULT_ERROR;
    }
  }

  /**
   * 購入済みのアイテムを取得する.
   *
   * @return 購入情報。購入済みでない場合はnull
   */
  public IabPurchase checkPurchasedItem(String sku) {
    try {
      // A null continuation token means only the first page of owned items is read.
      Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(),
          ITEM_TYPE_INAPP, null);
      ArrayList<String> items = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
      ArrayList<String> data = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
      ArrayList<String> signatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
      // The three lists are parallel, so index i in items matches data and signatures at i; a null
      // items list counts as nothing owned.
      for (int i = 0; items != null && i < items.size(); i++) {
        if (items.get(i).equals(sku)) {
          return new IabPurchase(data.get(i), signatures.get(i));
        }
      }
    } catch (RemoteException e) {
      // 購入済みの情報なし
    }
    // Null when the sku is not owned or the query threw RemoteException.
    return null;
  }

  /**
   * 課金サービスとのバインドを解放する.
   */
  public void dispose() {
    // Unbinds only when a connection was registered, and clears both fields so a second call does
    // nothing.
    if (mServiceConn != null) {
      mContext.unbindService(mServiceConn);
    }
    mServiceConn = null;
    mService = null;
  }
}
