/*
 * Uploads a batch of stored checks in one request to the sync endpoint, using
 * ApiClient.postWithAuth with the batch model serialised to JSON and the generic reply type kept
 * by a TypeToken.
 */
package com.daldadex.repository.restinterface;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.requestmodels.BatchCheckRequestModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

public class OfflineRepository {

    public static void postOfflineChecks(BatchCheckRequestModel batchCheckRequestModel, ApiCallback<ResponseModel<GeneralResponseModel>> apiCallback) {
        new ApiClient().postWithAuth(apiCallback, "/api/settings/sync", new TypeToken<ResponseModel<GeneralResponseModel>>(){}.getType(), ApiClient.toJsonObject(batchCheckRequestModel));
    }
}
