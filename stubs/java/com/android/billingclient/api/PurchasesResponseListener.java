// Stand-in for com.android.billingclient.api.PurchasesResponseListener (Play Billing), written from the app's
// calls; not the library's code. Told the purchases a query found.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
