// Stand-in for com.android.billingclient.api.Purchase (Play Billing), written from the app's calls; not the
// library's code. A bought product: order id, package, product, token and time.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String orderId;
    private final String packageName;
    private final String productId;
    private final String purchaseToken;
    private final long purchaseTime;

    public Purchase(String orderId, String packageName, String productId, String purchaseToken, long purchaseTime) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
