package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing service (a billing service, not rebuilt here). It
 * answers unpaid: it sells only the products that a test or the example registers with addProduct,
 * and owns nothing until a test's own call to purchase buys one. The host binds it (under
 * Robolectric, ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {

    private final Context context;

    /** sku to price */
    private final Map<String, String> prices = new LinkedHashMap<>();

    /** sku to {package, developer payload} of the buy screen last opened for it */
    private final Map<String, String[]> pending = new LinkedHashMap<>();

    /** sku to {purchase data, signature} */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    public void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (prices.containsKey(sku)) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("productId", sku);
                entry.put("type", type);
                entry.put("price", prices.get(sku));
                details.add(new JSONObject(entry).toString());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        int response = owned.containsKey(sku) ? 7 : prices.containsKey(sku) ? 0 : 4;
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", response);
        if (response == 0) {
            pending.put(sku, new String[] {packageName, developerPayload});
            Intent buy = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage("com.android.vending").putExtra("sku", sku);
            bundle.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        }
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            items.add(purchase.getKey());
            data.add(purchase.getValue()[0]);
            signatures.add(purchase.getValue()[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /**
     * The user's purchase on the buy screen opened for sku, made only by a test's own call: marks
     * the product owned and gives back the result Intent that Play sends to the buying activity.
     */
    public Intent purchase(String sku) throws NoSuchAlgorithmException {
        String[] buy = pending.remove(sku);
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("orderId", "GPA." + UUID.randomUUID());
        purchase.put("packageName", buy[0]);
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", buy[1]);
        purchase.put("purchaseToken", UUID.randomUUID().toString());
        String data = new JSONObject(purchase).toString();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        owned.put(sku, new String[] {data, signature});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }
}
