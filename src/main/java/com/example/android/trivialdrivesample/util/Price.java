/*
 * Holds a price and its currency code, keeping only the first whitespace-separated token of the
 * price string, so "1.99 USD" with "USD" stores "1.99" and prints "1.99 USD".
 */
package com.example.android.trivialdrivesample.util;

/**
 * http://developer.android.com/google/play/billing/v3/billing-reference.html#getSkuDetails
 * Object that has details about item prices
 */
public class Price {
    private String currencyCode;
    private String price;

    public Price(String priceString, String currencyCode) {
        price = priceString.split("\\s+")[0];
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return price + " " + currencyCode;
    }
}
