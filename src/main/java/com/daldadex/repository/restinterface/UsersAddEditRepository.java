package com.daldadex.repository.restinterface;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.requestmodels.UserAddRequestModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.GetUserResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

import org.json.JSONObject;

public class UsersAddEditRepository {

    /**
     * This method is used to get users
     *
     * @param callback ApiCallback for get ResponseModel<GetUserResponseModel>
     */
    public static void getUsers(ApiCallback<ResponseModel<GetUserResponseModel>> callback) {
        new ApiClient().getWithType(callback, "/api/users", new TypeToken<ResponseModel<GetUserResponseModel>>() {
        }.getType());
    }

    /**
     * This method is for delete user
     *
     * @param id       user id
     * @param callback ApiCallback for ResponseModel
     */
    public static void deleteUser(String id, ApiCallback<ResponseModel<GeneralResponseModel>> callback) {
        // Deletion is a POST to /api/users/delete/{id}, not an HTTP DELETE.
        new ApiClient().postWithType(callback, "/api/users/delete/" + id, new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(new JSONObject()));
    }

    /**
     * This method is used for add user and edit user
     *
     * @param id       id appended to the users endpoint, empty to add a new user
     * @param request  UserAddRequestModel
     * @param callback ApiCallback for ResponseModel
     */
    public static void addUser(String id, UserAddRequestModel request, ApiCallback<ResponseModel<GeneralResponseModel>> callback) {
        // An empty id adds a user at /api/users, while an id of "42" edits at /api/users/42. The
        // id must not be null, since equals is called on it.
        new ApiClient().postWithType(callback, "/api/users" + (!id.equals("") ? "/" + id : ""), new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(request));
    }
}
