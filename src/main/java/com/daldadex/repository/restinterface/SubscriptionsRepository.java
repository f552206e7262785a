/*
 * Wraps the subscription endpoints of the settings API as static calls. Each call builds a fresh
 * ApiClient and passes the caller's callback straight through, with a Gson TypeToken describing
 * the expected ResponseModel<SubscriptionResponseModel> body. The class holds no state, so the
 * calls can be made in any order. The one read uses GET, and the three writes POST a model
 * converted with ApiClient.toJsonObject.
 */
package com.daldadex.repository.restinterface;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.responsemodels.SubscriptionResponseEmailConfigModel;
import com.daldadex.repository.responsemodels.SubscriptionResponseLocationConfigModel;
import com.daldadex.repository.responsemodels.SubscriptionResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

public class SubscriptionsRepository {

    /**
     * Make a request to Mobile api to get list of subscription
     */
    public static void getSubscriptions(ApiCallback<ResponseModel<SubscriptionResponseModel>> subscriptionResponseModelApiCallback) {
        // The anonymous TypeToken subclass keeps the full generic type at runtime, which Gson
        // needs to parse the nested ResponseModel; a plain class literal would lose the
        // SubscriptionResponseModel parameter.
        new ApiClient().getWithType(subscriptionResponseModelApiCallback, "/api/settings/getsubscriptions", new TypeToken<ResponseModel<SubscriptionResponseModel>>() {
        }.getType());
    }

    /**
     * Make a request to Mobile api to send changes to subscriptions
     */
    public static void postSubscription(SubscriptionResponseLocationConfigModel subscriptionDICT, ApiCallback<ResponseModel<SubscriptionResponseModel>> subscriptionResponseModelApiCallback) {
        // Sends a location-level configuration to the same save path that
        // postAdditionalSubscription uses, so only the body's model type tells the two requests
        // apart.
        new ApiClient().postWithType(subscriptionResponseModelApiCallback, "/api/settings/savesubscription", new TypeToken<ResponseModel<SubscriptionResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(subscriptionDICT));
    }

    /**
     * Posts an email-configuration model instead of a location one, with the same endpoint and
     * expected response type as postSubscription.
     */
    public static void postAdditionalSubscription(SubscriptionResponseEmailConfigModel additionalSubscriptionDict, ApiCallback<ResponseModel<SubscriptionResponseModel>> subscriptionResponseModelApiCallback) {
        new ApiClient().postWithType(subscriptionResponseModelApiCallback, "/api/settings/savesubscription", new TypeToken<ResponseModel<SubscriptionResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(additionalSubscriptionDict));
    }

    /**
     * Removal is a POST of the whole email-configuration model to its own delete path rather than
     * an HTTP DELETE, and the reply parses as the same subscription model.
     */
    public static void deleteAdditionalSubscription(SubscriptionResponseEmailConfigModel deleteSubscriptionDict, ApiCallback<ResponseModel<SubscriptionResponseModel>> subscriptionResponseModelApiCallback) {
        new ApiClient().postWithType(subscriptionResponseModelApiCallback, "/api/settings/deletesubscription", new TypeToken<ResponseModel<SubscriptionResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(deleteSubscriptionDict));
    }

}
