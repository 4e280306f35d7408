/*
 * Wraps one billing response code; only code 0 counts as success.
 */
package com.example.android.trivialdrivesample.util;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
