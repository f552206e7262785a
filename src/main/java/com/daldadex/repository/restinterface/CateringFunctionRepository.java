/*
 * Static calls that fetch, save and delete catering events for one location, each sending a
 * request through a new ApiClient and handing the typed reply to the caller's callback.
 */
package com.daldadex.repository.restinterface;

import api.callback.ApiCallback;
import api.callback.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.requestmodels.DeleteCateringItemRequestObject;
import com.daldadex.repository.responsemodels.CateringEventItem;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.GetCateringFunctionsResponse;
import com.daldadex.repository.responsemodels.ResponseModel;

public class CateringFunctionRepository {

    public static void getCateringEvents(String location, ApiCallback<GetCateringFunctionsResponse> callback){
        // The anonymous TypeToken subclass keeps the generic reply type at runtime so the client
        // can parse into it.
        new ApiClient().getWithType(callback, "/api/settings/events?locationId=" + location, new TypeToken<GetCateringFunctionsResponse>(){
        }.getType());
    }

    public static void addUpdateCateringItem(String locationId, CateringEventItem cateringEventItem, ApiCallback<ResponseModel<GeneralResponseModel>> callback){
        // Adding and updating share one endpoint and POST the event as JSON; the location travels
        // in the query string, not the body.
        new ApiClient().postWithType(callback, "/api/settings/events?locationId=" + locationId, new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(cateringEventItem));
    }

    public static void deleteCateringItem(String locationId, DeleteCateringItemRequestObject cateringItem, ApiCallback<ResponseModel<GeneralResponseModel>> callback){
        new ApiClient().postWithType(callback, "/api/settings/deleteevent?locationId=" + locationId, new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(cateringItem));
    }
}
