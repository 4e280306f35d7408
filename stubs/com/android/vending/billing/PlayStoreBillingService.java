/*
 * Stand-in for the Play Store's billing service (version 3). It sells the products it is given and
 * owns nothing at first: a purchase goes through only by a test's own call to buy().
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7;

    private final Context context;
    private final Map<String, String[]> products = new LinkedHashMap<>();
    private final Map<String, String> purchases = new LinkedHashMap<>();

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    /**
     * Sells a product; the price as the store shows it, e.g. "0.99 USD".
     */
    public synchronized PlayStoreBillingService product(String sku, String price, String currencyCode) {
        products.put(sku, new String[]{price, currencyCode});
        return this;
    }

    /**
     * Records a purchase; the data that the purchase screen hands back.
     */
    public synchronized Intent buy(String sku) {
        String data = new JSONObject(Map.of("productId", sku, "purchaseToken", UUID.randomUUID().toString())).toString();
        purchases.put(sku, data);
        return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // The API version and type are ignored, so every request gets OK; the Play Store reports
        // billing unavailable for a version it does not support.
        return OK;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = products.get(sku);
            if (product != null) {
                details.add(new JSONObject(Map.of("productId", sku, "price", product[0], "price_currency_code", product[1])).toString());
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!products.containsKey(sku) || purchases.containsKey(sku)) {
            return response(products.containsKey(sku) ? ITEM_ALREADY_OWNED : ITEM_UNAVAILABLE);
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(OK);
        // Only the purchase data list is filled, and the type and continuation token are ignored;
        // the Play Store also returns the item and signature lists.
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases.values()));
        return bundle;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
