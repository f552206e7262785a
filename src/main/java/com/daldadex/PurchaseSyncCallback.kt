/*
 * Logs the order id and package name of a purchase once the server reports its sync as successful.
 */
package com.daldadex

import android.util.Log
import com.android.billingclient.api.Purchase
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import api.callback.ApiCallback
import com.android.volley.VolleyError

class PurchaseSyncCallback(private val purchase: Purchase) : ApiCallback<ResponseModel<GeneralResponseModel>> {
    override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
        Log.e("Purchase synced", "Id : ${purchase.orderId} Package Name : ${purchase.packageName}")
    }

    /**
     * Failures are ignored: no log, retry or message.
     */
    override fun onError(appError: VolleyError?, message: String) {}
}
