package com.daldadex.repository.restinterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.models.AllergensResponse;
import com.daldadex.repository.models.DishesAddEditResponse;
import com.daldadex.repository.models.DishesResponse;
import com.daldadex.repository.models.EmployeeResponse;
import com.daldadex.repository.models.RefreshTokenPost;
import com.daldadex.repository.models.RefreshTokenResponse;
import com.daldadex.repository.requestmodels.ForgotPasswordRequestModel;
import com.daldadex.repository.responsemodels.DownloadAllergenChartResponseModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two parsing styles are mixed here. Non-generic responses are read through a Class (getTyped,
 * postWithClass), and generic ones through a TypeToken.
 */
public class UserAPIRepository {

    private static final String GET_EMPLOYEES = "/api/users/employees/";

    /**
     * POST_ADD_DISH and GET_LIST_OF_DISHES hold the same path with a trailing slash. Add, delete
     * and list all build on it.
     */
    private static String POST_ADD_DISH = "/api/dishes/";

    private static String GET_LIST_OF_ALLERGENS = "/api/dishes/allergens/default";

    private static String GET_LIST_OF_DISHES = "/api/dishes/";

    private static final String REFRESH_TOKEN = "/api/matrix/exchangeToken";

    /**
     * This method is used for get dishes
     *
     * @param id         path segment appended to the dishes endpoint
     * @param locationId location id
     * @param callback   for get DishesResponse responses
     */
    public static void getDishes(String id, String locationId, ApiCallback<DishesResponse> callback) {
        // An id of "3" with locationId "9" gives /api/dishes/3?locationId=9. An empty id gives
        // /api/dishes/?locationId=9.
        new ApiClient().getTyped(callback, GET_LIST_OF_DISHES + id + "?locationId=" + locationId, DishesResponse.class);
    }

    /**
     * This method is used for get employees
     *
     * @param location location id
     * @param callback for get EmployeeResponse
     */
    public static void getEmployees(String location, ApiCallback<EmployeeResponse> callback) {
        // This is the only call here that goes through getWithAuthTyped. The location forms the
        // last segment, e.g. /api/users/employees/5.
        new ApiClient().getWithAuthTyped(callback, GET_EMPLOYEES + location, EmployeeResponse.class);
    }

    /**
     * This method is for add dishes
     *
     * @param path     path appended to the dishes endpoint
     * @param callback ApiCallback for get DishesAddEditResponse
     * @param data     JSONObject parameter
     */
    public static void postAddDish(String path, ApiCallback<DishesAddEditResponse> callback, JSONObject data) {
        new ApiClient().postWithClass(callback, POST_ADD_DISH + path, DishesAddEditResponse.class, data);
    }

    /**
     * This method is used for delete dishes
     *
     * @param id       dish id
     * @param callback ApiCallback
     * @param data     JSONObject parameter
     */
    public static void deleteDish(String id, ApiCallback<DishesAddEditResponse> callback, JSONObject data) {
        // The id goes in the query rather than the path, after the base's trailing slash. An id of
        // "5" gives /api/dishes/?id=5.
        new ApiClient().deleteObjectWithResult(callback, POST_ADD_DISH + "?id=" + id, DishesAddEditResponse.class, data);
    }

    /**
     * This method is used for get allergens
     *
     * @param callback ApiCallback
     */
    public static void getAllergens(ApiCallback<AllergensResponse> callback) {
        new ApiClient().getTyped(callback, GET_LIST_OF_ALLERGENS, AllergensResponse.class);
    }

    /**
     * This method is used to refresh token of user
     * @param token user token key
     * @param callback RefreshTokenResponse
     */
    public static void refreshToken(String token, ApiCallback<RefreshTokenResponse> callback) {
        try {
            // Gson serialises RefreshTokenPost to a string, which is then parsed into the org.json
            // JSONObject that postWithClass accepts. The JSONObject constructor declares
            // JSONException, hence the try.
            JSONObject object = new JSONObject(new Gson().toJson(new RefreshTokenPost(token)));
            new ApiClient().postWithClass(callback, REFRESH_TOKEN, RefreshTokenResponse.class, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * This method is used for get configuration downloaded chart
     *
     * @param allergenId Id for chart
     * @param locationId Id for location
     * @param callback   ApiCallback for DownloadAllergenChartResponseModel
     */
    public static void getAllergenChart(String allergenId, String locationId, ApiCallback<ResponseModel<DownloadAllergenChartResponseModel>> callback) {
        // This shares the /api/dishes/{id} path with getDishes and adds mode=pdf, e.g.
        // /api/dishes/2?mode=pdf&locationId=9.
        new ApiClient().getWithType(callback, "/api/dishes/" + allergenId + "?mode=pdf&locationId=" + locationId, new TypeToken<ResponseModel<DownloadAllergenChartResponseModel>>() {
        }.getType());

    }


    /**
     * This method is used to make forgotPassword api call
     *
     * @param model    model ForgotPasswordRequestModel
     * @param callback ApiCallback ResponseModel<GeneralResponseModel>
     */
    public static void postForgotPassword(ForgotPasswordRequestModel model, ApiCallback<ResponseModel<GeneralResponseModel>> callback) {
        // All three forgot-password steps take ForgotPasswordRequestModel. Nothing here checks
        // which fields each endpoint needs.
        new ApiClient().postWithType(callback, "/api/forgot-password", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(model));
    }

    /**
     * This method is used to make forgotPasswordVerifyCode api call
     *
     * @param model    model for ForgotPasswordRequestModel
     * @param callback ApiCallback for ResponseModel<GeneralResponseModel>
     */
    public static void postForgotPasswordVerifyCode(ForgotPasswordRequestModel model, ApiCallback<ResponseModel<GeneralResponseModel>> callback) {
        new ApiClient().postWithType(callback, "/api/verifyuserforpassword", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(model));
    }

    /**
     * This method is used making forgotPasswordUpdatePassword api call
     *
     * @param model    model for ForgotPasswordRequestModel
     * @param callback ApiCallback for ResponseModel<GeneralResponseModel>
     */
    public static void postForgotPasswordUpdatePassword(ForgotPasswordRequestModel model, ApiCallback<ResponseModel<GeneralResponseModel>> callback) {
        new ApiClient().postWithType(callback, "/api/change-password", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(model));
    }
}
