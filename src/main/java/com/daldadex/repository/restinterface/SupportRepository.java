package com.daldadex.repository.restinterface;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.requestmodels.HelpRequestModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

/**
 * This repository class send issue
 */
public class SupportRepository {
    /**
     * This method is used for send request to support
     *
     * @param model    object for HelpRequestModel
     * @param callback callback ApiCallback
     */
    public static void postSupport(HelpRequestModel model, ApiCallback<ResponseModel<GeneralResponseModel>> callback) {
        // The HelpRequestModel is serialised into the JSON body. The reply carries only a
        // GeneralResponseModel inside ResponseModel.
        new ApiClient().postWithType(callback, "/api/support", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(model));
    }
}
