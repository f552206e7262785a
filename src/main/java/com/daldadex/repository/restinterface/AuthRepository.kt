/*
 * Wraps the login, password-setting and account-deletion calls to ApiClient. It is a class, so
 * callers need an instance, although it holds no state. Each method gives ApiClient an anonymous
 * ApiCallback that forwards onError and onSuccess unchanged to the caller's callback. The caller
 * therefore sees exactly the error, message or parsed ResponseModel that ApiClient produced.
 * ApiError is an import alias for Volley's VolleyError.
 */
package com.daldadex.repository.restinterface

import api.callback.ApiCallback
import api.callback.ApiClient
import com.google.gson.reflect.TypeToken
import com.daldadex.repository.models.LoginPost
import com.daldadex.repository.models.LoginResponse
import com.daldadex.repository.models.SetPasswordPost
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.android.volley.VolleyError as ApiError

class AuthRepository {

    fun login(// POST /auth/login
        user: LoginPost, callback: ApiCallback<ResponseModel<ArrayList<LoginResponse>>>
    ) {
        // The wrapper adds no behaviour of its own. The type token makes Gson parse the reply as a
        // ResponseModel holding a list of LoginResponse rather than a single object.
        ApiClient().postWithType(
            object : ApiCallback<ResponseModel<ArrayList<LoginResponse>>> {
                override fun onError(error: ApiError?, message: String) {
                    callback.onError(error, message)
                }

                override fun onSuccess(response: ResponseModel<ArrayList<LoginResponse>>) {
                    callback.onSuccess(response)
                }
            },
            "/auth/login",
            object : TypeToken<ResponseModel<ArrayList<LoginResponse>>>() {
            }.type,
            ApiClient.toJsonObject(user)
        )
    }

    fun setPassword(// POST /api/set-password
        post: SetPasswordPost, callback: ApiCallback<ResponseModel<GeneralResponseModel>>
    ) {
        // This follows the same forwarding pattern as login, with the SetPasswordPost converted by
        // ApiClient.toJsonObject as the body and GeneralResponseModel as the payload type.
        ApiClient().postWithType(
            object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                override fun onError(error: ApiError?, message: String) {
                    callback.onError(error, message)
                }

                override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                    callback.onSuccess(response)
                }
            },
            "/api/set-password",
            object : TypeToken<ResponseModel<GeneralResponseModel>>() {
            }.type,
            ApiClient.toJsonObject(post)
        )
    }

    fun deleteAccount(// GET /api/users/delbiz?businessId=...&type=temp
        businessId: String,
        callback: ApiCallback<ResponseModel<GeneralResponseModel>>
    ) {
        val apiClient = ApiClient()
        // Unlike login and setPassword, this is a GET with no request body. The business id is
        // inserted into the query through String.format, and the type parameter is always temp.
        apiClient.getWithType(
            object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                override fun onError(error: ApiError?, message: String) {
                    callback.onError(error, message)
                }

                override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                    callback.onSuccess(response)
                }
            },
            String.format("/api/users/delbiz?businessId=%s&type=temp", businessId), object : TypeToken<ResponseModel<GeneralResponseModel>>() {
            }.type
        )
    }
}
