package com.daldadex.repository.restinterface;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.requestmodels.TemperatureLogSaveRequestModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.responsemodels.TemperatureLogListResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

/**
 * This repository class is for temperature log
 */
public class TemperatureLogRepository {

    /**
     * This method is used for get temperature log items
     * @param locationId application locationId
     * @param callback api callback for get TemperatureLogListResponseModel
     */
    public static void getTemperatureLogItems(String locationId, ApiCallback<TemperatureLogListResponseModel> callback) {
        // The locationId is appended as it stands, so "7" yields ?locationId=7 and null yields
        // ?locationId=null. The reply is parsed as TemperatureLogListResponseModel itself, without
        // the ResponseModel wrapper.
        new ApiClient().getWithType(callback, "/api/settings/gettemperaturerecord?locationId=" + locationId, new TypeToken<TemperatureLogListResponseModel>() {
        }.getType());
    }

    /**
     * This method is for add temperature log
     * @param model object for TemperatureLogSaveRequestModel
     * @param callback callback ApiCallback
     */
    public static void postAddTemperatureLog(TemperatureLogSaveRequestModel model, ApiCallback<ResponseModel<GeneralResponseModel>> callback) {
        // The whole model is posted as JSON, and the outcome is read from
        // ResponseModel<GeneralResponseModel>.
        new ApiClient().postWithType(callback, "/api/settings/savetemperaturerecord", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(model));
    }
}
