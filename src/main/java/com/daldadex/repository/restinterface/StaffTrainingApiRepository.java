package com.daldadex.repository.restinterface;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.requestmodels.StaffTrainingAddRecordRequestModel;
import com.daldadex.repository.requestmodels.StaffTrainingPagesRequestModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.responsemodels.StaffTrainingResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

/**
 * This repository class is for staff training
 */
public class StaffTrainingApiRepository {
    /**
     * This method is used for add training record
     * @param model object for StaffTrainingAddRecordRequestModel
     * @param callback callback ApiCallback
     */
    public static void postAddTrainingRecord(StaffTrainingAddRecordRequestModel model, ApiCallback<ResponseModel<GeneralResponseModel>> callback) {
        // The anonymous TypeToken subclass keeps the full generic type
        // ResponseModel<GeneralResponseModel> at runtime. A plain class literal cannot express it
        // because of erasure.
        new ApiClient().postWithType(callback, "/api/settings/training", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(model));
    }

    /**
     * This method is used for get staff training list
     *
     * @param model    object for StaffTrainingPagesRequestModel
     * @param callback ApiCallback
     */
    public static void postStaffTrainingRecord(StaffTrainingPagesRequestModel model, ApiCallback<ResponseModel<StaffTrainingResponseModel>> callback) {
        // Although this fetches a list, it is a POST. The StaffTrainingPagesRequestModel travels
        // in the JSON body, not in the URL.
        new ApiClient().postWithType(callback, "/api/settings/gettraining", new TypeToken<ResponseModel<StaffTrainingResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(model));
    }
}
