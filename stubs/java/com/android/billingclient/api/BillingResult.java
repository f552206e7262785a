// Stand-in for com.android.billingclient.api.BillingResult (Play Billing), written from the app's calls; not
// the library's code. The outcome of a billing call: OK (0) or an error code.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
