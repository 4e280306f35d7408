/*
 * Parses purchase JSON and keeps only productId as the SKU; a missing field throws JSONException.
 * generatePayload returns a fresh random UUID string on every call.
 */
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Purchase {
    private final String sku;

    public Purchase(String purchaseData) throws JSONException {
        sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    public static String generatePayload() {
        return UUID.randomUUID().toString();
    }
}
