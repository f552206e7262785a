/*
 * Top-level functions that read and write the menu ordering configuration for a house and
 * location. Both expect a ResponseModel holding a list of MenuOrder, and house is a parameter here
 * rather than read from AppCache.
 */
package com.daldadex.repository.restinterface

import api.callback.ApiCallback
import api.callback.ApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.daldadex.repository.requestmodels.MenuOrder
import com.daldadex.repository.requestmodels.MenuOrderingPost
import com.daldadex.repository.responsemodels.ResponseModel
import org.json.JSONObject

fun getMenuOrder(
    listener: ApiCallback<ResponseModel<List<MenuOrder>>>,
    house: String,
    locationId: String
) {
    // For example, house "bar" and location "L1" give
    // /api/customMenu/getconfig?house=bar&locationId=L1, sent as a GET with no body.
    val url = String.format("/api/customMenu/getconfig?house=%s&locationId=%s", house, locationId)

    ApiClient().getWithType(
        listener, url,
        object : TypeToken<ResponseModel<List<MenuOrder>>>() {}.type
    )
}

fun saveMenuOrder(
    post: MenuOrderingPost,
    house: String,
    locationId: String,
    listener: ApiCallback<ResponseModel<List<MenuOrder>>>
) {
    val url = String.format("/api/customMenu/setmenuconfig?house=%s&locationId=%s", house, locationId)

    // The body is produced by a new Gson instance and parsed back into a JSONObject here, instead
    // of going through ApiClient.toJsonObject.
    ApiClient().postWithType(
        listener,
        url,
        object : TypeToken<ResponseModel<List<MenuOrder>>>() {}.type,
        JSONObject(Gson().toJson(post))
    )
}
