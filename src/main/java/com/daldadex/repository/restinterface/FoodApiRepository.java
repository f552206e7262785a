/*
 * Sends food and dish requests: saving food types, adding, listing and removing dish items, and
 * fetching or creating CTAT pages. Every method creates a new ApiClient, serialises its model to
 * JSON where it sends one, and passes a TypeToken so replies parse into the full generic response
 * type.
 */
package com.daldadex.repository.restinterface;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.requestmodels.CreateCtatRequestModel;
import com.daldadex.repository.requestmodels.FoodAddRequestModel;
import com.daldadex.repository.requestmodels.FoodRequestModel;
import com.daldadex.repository.requestmodels.GetCtatPagesRequestModel;
import com.daldadex.repository.responsemodels.CreateUpdateCtatResponseModel;
import com.daldadex.repository.responsemodels.CtatResponseModel;
import com.daldadex.repository.responsemodels.FoodResponseModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

import org.json.JSONObject;

public class FoodApiRepository {

    public static void postFood(Activity activity, FoodRequestModel foodRequestModel, ApiCallback<ResponseModel<GeneralResponseModel>> callback){

        // Only this call goes through postOffline, which also takes the calling activity and the
        // literal food tag.
        new ApiClient().postOffline(activity, callback, "/api/dishes/foodtypetemp", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(foodRequestModel), "food");
    }

    public static void postAddFoodItem(String foodId, FoodAddRequestModel foodRequestModel, ApiCallback<ResponseModel<GeneralResponseModel>> callback){

        // The food id is a path segment; a null id would appear in the URL as the text null,
        // because Java string concatenation renders null that way.
        new ApiClient().postWithType(callback, "/api/dishes/dishitem/" + foodId, new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(foodRequestModel));
    }

    public static void getFoodCheckItems(String foodId, String locationId, ApiCallback<FoodResponseModel> callback){

        // Returns a FoodResponseModel directly rather than wrapped in ResponseModel, unlike the
        // write calls here.
        new ApiClient().getWithType(callback, "/api/dishes/getfood/" + foodId + "?locationId=" + locationId, new TypeToken<FoodResponseModel>(){
        }.getType());
    }

    public static void deleteFoodItem(String itemId, ApiCallback<ResponseModel<GeneralResponseModel>> callback){

        // Deletion sends an empty JSON object as the body; the item is identified only by the id
        // in the path.
        new ApiClient().deleteObjectWithResult(callback, "/api/dishes/dishitem/remove/" + itemId, new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), new JSONObject());
    }
    public static void postCtat(GetCtatPagesRequestModel getCtatPagesRequestModel, ApiCallback<ResponseModel<CtatResponseModel>> callback){

        // Pages are fetched by POST, with the request model as the body, even though the route
        // reads getctat.
        new ApiClient().postWithType(callback, "/api/dishes/getctat", new TypeToken<ResponseModel<CtatResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(getCtatPagesRequestModel));

    }

    public static void postAddCtat(CreateCtatRequestModel createCtatRequestModel, ApiCallback<ResponseModel<CreateUpdateCtatResponseModel>> callback){

        new ApiClient().postWithType(callback, "/api/dishes/ctat", new TypeToken<ResponseModel<CreateUpdateCtatResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(createCtatRequestModel));

    }
}
