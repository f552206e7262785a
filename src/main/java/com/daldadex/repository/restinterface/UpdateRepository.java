package com.daldadex.repository.restinterface;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.requestmodels.UpdateRequestModel;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.responsemodels.UpdateResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

/**
 * This repository class for update check api
 */
public class UpdateRepository {
    /**
     * This method is used for make api call check update
     *
     * @param model    object for UpdateRequestModel
     * @param callback ApiCallback for get UpdateResponseModel
     */
    public static void postUpdateCheck(UpdateRequestModel model, ApiCallback<ResponseModel<UpdateResponseModel>> callback) {
        // This uses postShortTimeout rather than postWithType. It is the only call in these
        // repositories to do so.
        new ApiClient().postShortTimeout(callback, "/api/settings/checkupdate", new TypeToken<ResponseModel<UpdateResponseModel>>() {
        }.getType(), (ApiClient.toJsonObject(model)));
    }
}
