/*
 * Stand-in for the Play Store's in-app billing service (version 3), that IabHelper binds to. It
 * sells the products that its creator gives it and owns nothing at first: it answers unpaid. A
 * purchase goes through only by a test's own call to buy(), which stands in for the buyer
 * confirming on the Play Store's purchase screen.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7;

    private final Context context;
    private final Map<String, String[]> products = new LinkedHashMap<>();
    private final Map<String, String> payloads = new HashMap<>();
    private final Map<String, String> purchases = new LinkedHashMap<>();

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    /**
     * Sells a product at a price as the store shows it, e.g. "0.99 USD".
     */
    public synchronized PlayStoreBillingService product(String sku, String price, String currencyCode) {
        products.put(sku, new String[]{price, currencyCode});
        return this;
    }

    /**
     * Records the purchase of a product and gives the data that the purchase screen hands back.
     */
    public synchronized Intent buy(String sku) {
        String data = json("productId", sku, "developerPayload", payloads.get(sku),
                "purchaseToken", UUID.randomUUID().toString());
        purchases.put(sku, data);
        return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = products.get(sku);
            if (product != null) {
                details.add(json("productId", sku, "price", product[0], "price_currency_code", product[1]));
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        if (!products.containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        if (purchases.containsKey(sku)) {
            return response(ITEM_ALREADY_OWNED);
        }
        payloads.put(sku, developerPayload);
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases.values()));
        return bundle;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(String... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                object.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
