// Stand-in for com.android.billingclient.api.BillingClient (Play Billing), written from the app's calls; not
// the library's code. There is no Play Store here: the user owns nothing (unpaid) unless a test's own call to
// purchase() has recorded a purchase; queries answer on the main thread with what is owned.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {

    /** Product types. */
    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /** Response codes. */
    public static final class BillingResponseCode {
        public static final int OK = 0;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        Builder() {
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    private static final List<Purchase> OWNED = new ArrayList<>();

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: what the store records when the user buys; until then nothing is owned. */
    public static synchronized void purchase(Purchase purchase) {
        OWNED.add(purchase);
    }

    /** For tests only: the user owns nothing again. */
    public static synchronized void reset() {
        OWNED.clear();
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = new ArrayList<>(OWNED);
        }
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }
}
