package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * An owned product, read from the purchase data that the billing service gives.
 */
public class Purchase {
    private final String sku;

    public Purchase(String purchaseData) throws JSONException {
        sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    /**
     * A new developer payload for a purchase.
     */
    public static String generatePayload() {
        return UUID.randomUUID().toString();
    }
}
