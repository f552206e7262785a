/*
 * Collects the app's one-off server calls: logout, reviews, support, contracts, subscriptions,
 * device registration, a weather lookup and the saving of delivery, probe, injury, structure and
 * pest checks. Each method creates a new ApiClient and passes the caller's callback straight to
 * it, so results arrive through that callback and nothing is stored here. The check calls go
 * through postOffline with the calling activity and a literal tag naming the check, while the
 * others use typed POST or GET calls.
 */
package com.daldadex.repository.restinterface;

import android.app.Activity;
import android.location.Location;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.models.SubscriptionData;
import com.daldadex.repository.requestmodels.AppReviewRequestModel;
import com.daldadex.repository.requestmodels.ContractAddRequestModel;
import com.daldadex.repository.requestmodels.DeliveryCheckSaveRequestModel;
import com.daldadex.repository.requestmodels.FCMRequestModel;
import com.daldadex.repository.requestmodels.FourWeeklyReviewRequestModel;
import com.daldadex.repository.requestmodels.HelpRequestModel;
import com.daldadex.repository.requestmodels.InjuryLogSaveRequestModel;
import com.daldadex.repository.requestmodels.LogoutRequestModel;
import com.daldadex.repository.requestmodels.PestSaveRequestModel;
import com.daldadex.repository.requestmodels.ProbeCheckRequestModel;
import com.daldadex.repository.requestmodels.StructureCheckSaveRequestModel;
import com.daldadex.repository.responsemodels.ContractsListResponseModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.responsemodels.WeatherResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

public class MiscRepository {

    public static void postLogout(LogoutRequestModel requestModel, ApiCallback<ResponseModel<GeneralResponseModel>> apiCallback){
        // ApiClient.toJsonObject serialises the request model into the JSON body, and the reply
        // parses as ResponseModel of GeneralResponseModel, the shape shared by most writes in this
        // class.
        new ApiClient().postWithType(apiCallback, "/api/settings/logout", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(requestModel));
    }

    public static void postReview(FourWeeklyReviewRequestModel fourWeeklyReviewRequestModel, ApiCallback<ResponseModel<GeneralResponseModel>> callback){

        new ApiClient().postWithType(callback, "/api/settings/fourweekly", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(fourWeeklyReviewRequestModel));
    }

    public static void postSupport(HelpRequestModel helpRequestModel, ApiCallback<ResponseModel<GeneralResponseModel>> callback)
    {
        new ApiClient().postWithType(callback, "/api/settings/support", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(helpRequestModel));
    }

    public static void getContracts(String locationId, ApiCallback<ResponseModel<ContractsListResponseModel>> callback){

        // The location id goes into the query string exactly as given, with no encoding applied
        // here.
        new ApiClient().getWithType(callback, "/api/settings/getcontract?locationId=" + locationId, new TypeToken<ResponseModel<ContractsListResponseModel>>(){
        }.getType());

    }

    public static void getWeather(Location location, ApiCallback<WeatherResponseModel> weatherResponseModelApiCallback){

        // Unlike the other calls, getRaw gets a full URL: the base comes from the
        // daldadex.weatherUrl system property or the built-in default, and metric units are
        // requested. With a location the query gets lat and lon, for example &lat=51.5&lon=-0.12;
        // with null it falls back to a fixed city query.
        new ApiClient().getRaw(weatherResponseModelApiCallback, System.getProperty("daldadex.weatherUrl", "https://api.openweathermap.org") + "/data/2.5/weather?appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric" + (location != null? "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude() : "&q=london,uk"), WeatherResponseModel.class);
    }

    public static void postFCM(FCMRequestModel fcmRequestModel, ApiCallback<ResponseModel<GeneralResponseModel>> callback){

        // Device registration uses postWithAuth instead of postWithType, with the same reply type.
        new ApiClient().postWithAuth(callback, "/api/settings/registerdevice", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(fcmRequestModel));
    }

    public static void postContract(ContractAddRequestModel requestModel, ApiCallback<ResponseModel<GeneralResponseModel>> apiCallback){

        new ApiClient().postWithType(apiCallback, "/api/settings/savecontract", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(requestModel));
    }

    public static void postAppSubscription(SubscriptionData subscriptionData, ApiCallback<ResponseModel<GeneralResponseModel>> callback) {
        // Subscription data is posted to setappsubscription and read back from appsubscription,
        // using the same SubscriptionData model both ways.
        new ApiClient().postWithType(callback, "/api/settings/setappsubscription", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(subscriptionData));
    }

    public static void getSubscriptionData(ApiCallback<ResponseModel<SubscriptionData>> callback) {
        new ApiClient().getWithType(callback, "/api/settings/appsubscription", new TypeToken<ResponseModel<SubscriptionData>>() {
        }.getType());
    }

    public static void postAppReview(AppReviewRequestModel model, ApiCallback<ResponseModel<GeneralResponseModel>> callback) {

        new ApiClient().postWithType(callback, "/api/settings/review", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(model));
    }

    public static void postDeliveryCheck(Activity activity, DeliveryCheckSaveRequestModel deliveryCheckRequestModel, ApiCallback<ResponseModel<GeneralResponseModel>> apiCallback) {

        // Delivery posts to the v4 route, while the other four checks post under v2 miscchecks;
        // each passes the activity and its own literal tag to postOffline.
        new ApiClient().postOffline(activity, apiCallback, "/api/checks/v4/delivery", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(deliveryCheckRequestModel), "delivery");
    }

    public static void postProbeCheck(Activity activity, ProbeCheckRequestModel probeCheckRequestModel, ApiCallback<ResponseModel<GeneralResponseModel>> apiCallback) {

        new ApiClient().postOffline(activity, apiCallback, "/api/checks/v2/miscchecks/probe", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(probeCheckRequestModel), "probe");
    }

    public static void postInjuryCheck(Activity activity, InjuryLogSaveRequestModel model, ApiCallback<ResponseModel<GeneralResponseModel>> apiCallback) {

        new ApiClient().postOffline(activity, apiCallback, "/api/checks/v2/miscchecks/injury", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(model), "injury");
    }

    public static void postStructureCheck(Activity activity, StructureCheckSaveRequestModel model, ApiCallback<ResponseModel<GeneralResponseModel>> apiCallback){

        new ApiClient().postOffline(activity, apiCallback, "/api/checks/v2/miscchecks/structure", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(model), "structure");
    }

    public static void postPestCheck(Activity activity, PestSaveRequestModel model, ApiCallback<ResponseModel<GeneralResponseModel>> apiCallback){

        new ApiClient().postOffline(activity, apiCallback, "/api/checks/v2/miscchecks/pest", new TypeToken<ResponseModel<GeneralResponseModel>>(){
        }.getType(), ApiClient.toJsonObject(model), "pest");

    }
}
