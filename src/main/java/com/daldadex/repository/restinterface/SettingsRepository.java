/*
 * Saves business details and reads or writes the daily-check status settings, each through a new
 * ApiClient call whose typed reply goes to the caller's callback.
 */
package com.daldadex.repository.restinterface;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.requestmodels.BusinessDetailRequestModel;
import com.daldadex.repository.requestmodels.DailyCheckStatusRequestModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

public class SettingsRepository {

    public static void postBusinessDetail(BusinessDetailRequestModel businessDetailRequestModel, ApiCallback<ResponseModel<GeneralResponseModel>> apiCallback)
    {
        new ApiClient().postWithType(apiCallback, "/api/settings/businessdetails", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(businessDetailRequestModel));
    }
    
    public static void postDailyStatusCheck(DailyCheckStatusRequestModel requestModel, ApiCallback<ResponseModel<GeneralResponseModel>> apiCallback){
        // Saving and reading use the same globalsettings route, the write as a POST of the model
        // and the read as a GET.
        new ApiClient().postWithType(apiCallback, "/api/settings/globalsettings", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(requestModel));
    }

    public static void getDailyStatusCheck(String location, ApiCallback<ResponseModel<DailyCheckStatusRequestModel>> apiCallback){
        // The location becomes the last path segment, and the reply reuses the request model type
        // inside ResponseModel, so one class describes both directions.
        new ApiClient().getWithType(apiCallback, "/api/settings/globalsettings/" + location, new TypeToken<ResponseModel<DailyCheckStatusRequestModel>>(){
        }.getType());
    }
    
}
