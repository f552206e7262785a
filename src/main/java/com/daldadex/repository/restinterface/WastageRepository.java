/*
 * Exposes three groups of wastage-related endpoints as stateless static methods: wastage
 * transactions and stock, the wastage calculator's dishes and log entries, and production logs.
 * Each call builds a new ApiClient, picks GET or POST, and hands over the caller's callback
 * together with a Gson TypeToken for the expected body, which for writes is
 * ResponseModel<GeneralResponseModel>. Request models are converted with ApiClient.toJsonObject,
 * while location ids and dates are appended to query strings as given, unencoded. Every deletion
 * is a POST to a separate delete path, never an HTTP DELETE.
 */
package com.daldadex.repository.restinterface;

import com.google.gson.reflect.TypeToken;
import com.daldadex.component.viewmodel.DeleteProductionPost;
import com.daldadex.component.viewmodel.ProductionLogPost;
import com.daldadex.component.viewmodel.ProductionLogResponse;
import com.daldadex.component.viewmodel.WastageCalculatorLogModel;
import com.daldadex.component.viewmodel.WastageDishItem;
import com.daldadex.repository.requestmodels.WastageAddRequestModel;
import com.daldadex.repository.requestmodels.WastageLogRequestModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.responsemodels.WastageItemResponseModel;
import com.daldadex.repository.responsemodels.WastageLogItemResponseModel;
import com.daldadex.repository.responsemodels.WastageLogResponseModel;
import com.daldadex.repository.responsemodels.WastageStockResponseModel;

import api.callback.ApiCallback;
import api.callback.ApiClient;

import org.json.JSONObject;

public class WastageRepository {

    //region Wastage Item
    public static void postGetWastageLogs(WastageLogRequestModel requestModel, ApiCallback<ResponseModel<WastageLogResponseModel>> wastageLogResponseModelApiCallback) {
        // The log filter travels in the POST body built from WastageLogRequestModel, not in the
        // URL.
        new ApiClient().postWithType(wastageLogResponseModelApiCallback, "/api/wastage/logs", new TypeToken<ResponseModel<WastageLogResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(requestModel));
    }

    public static void postAddTransaction(WastageAddRequestModel requestModel, ApiCallback<ResponseModel<GeneralResponseModel>> wastageLogResponseModelApiCallback) {
        // Records a wastage transaction. The reply is only the general result model, so getting a
        // refreshed log list takes another postGetWastageLogs call.
        new ApiClient().postWithType(wastageLogResponseModelApiCallback, "/api/wastage", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(requestModel));
    }

    public static void postGetStock(ApiCallback<ResponseModel<WastageStockResponseModel>> wastageStockResponseModelApiCallback) {
        // Stock is requested by POST with a raw empty JSONObject that does not go through
        // toJsonObject.
        new ApiClient().postWithType(wastageStockResponseModelApiCallback, "/api/wastage/list", new TypeToken<ResponseModel<WastageStockResponseModel>>() {
        }.getType(), new JSONObject());
    }

    //endregion

    //region Wastage Calculator

    public static void getWastageLogItems(String locationId, ApiCallback<ResponseModel<WastageLogItemResponseModel>> wastageStockResponseModelApiCallback) {
        // Shares the /api/dishes/wastage path with postAddEditWastageLogItem and
        // getWastageLogReport. This GET sends only locationId, while the report adds dates and
        // mode=pdf.
        new ApiClient().getWithType(wastageStockResponseModelApiCallback, "/api/dishes/wastage?locationId=" + locationId, new TypeToken<ResponseModel<WastageLogItemResponseModel>>() {
        }.getType());
    }

    public static void getWastageItems(String locationId, ApiCallback<ResponseModel<WastageItemResponseModel>> wastageStockResponseModelApiCallback) {
        // Lists the dishes for a location from /api/dishes/list, parsed as
        // WastageItemResponseModel.
        new ApiClient().getWithType(wastageStockResponseModelApiCallback, "/api/dishes/list?locationId=" + locationId, new TypeToken<ResponseModel<WastageItemResponseModel>>() {
        }.getType());
    }

    public static void postAddEditWastageLogItem(WastageCalculatorLogModel wastageCalculatorPostLogRequestModel, ApiCallback<ResponseModel<GeneralResponseModel>> generalResponseModelApiCallback) {
        // One POST covers both adding and editing a calculator log entry. postDeleteWastageLogItem
        // takes the same model type.
        new ApiClient().postWithType(generalResponseModelApiCallback, "/api/dishes/wastage", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(wastageCalculatorPostLogRequestModel));
    }

    public static void getWastageLogReport(String locationId, String fromdt, String todt, ApiCallback<ResponseModel<GeneralResponseModel>> generalResponseModelApiCallback) {
        // The query is built from raw strings: with locationId L, fromdt F and todt T the path is
        // /api/dishes/wastage?locationId=L&fromdt=F&todt=T&mode=pdf. Nothing is encoded, so a
        // space or ampersand in a value would break the query. The reply is parsed only as
        // GeneralResponseModel.
        new ApiClient().getWithType(generalResponseModelApiCallback, "/api/dishes/wastage?locationId=" + locationId + "&fromdt=" + fromdt + "&todt=" + todt + "&mode=pdf", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType());
    }

    public static void postDeleteWastageLogItem(WastageCalculatorLogModel wastageCalculatorPostLogRequestModel, ApiCallback<ResponseModel<GeneralResponseModel>> generalResponseModelApiCallback) {
        // Deletion posts the whole log model, not just an id, to a separate delete subpath.
        new ApiClient().postWithType(generalResponseModelApiCallback, "/api/dishes/wastage/delete", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(wastageCalculatorPostLogRequestModel));
    }

    public static void postAddEditWastageItem(WastageDishItem wastageDish, ApiCallback<ResponseModel<GeneralResponseModel>> generalResponseModelApiCallback) {
        // Saves a wastage dish item, whether added or edited. postDeleteWastageItem sends the same
        // model type to the delete subpath.
        new ApiClient().postWithType(generalResponseModelApiCallback, "/api/dishes/wastageitem", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(wastageDish));
    }

    public static void postDeleteWastageItem(WastageDishItem wastageDish, ApiCallback<ResponseModel<GeneralResponseModel>> generalResponseModelApiCallback) {
        new ApiClient().postWithType(generalResponseModelApiCallback, "/api/dishes/wastageitem/delete", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(wastageDish));
    }
    //endregion Wastage calculator

    //region Production Log

    public static void postAddProductionLog(ProductionLogPost productionLogPost, ApiCallback<ResponseModel<GeneralResponseModel>> generalResponseModelApiCallback) {
        // Posts a ProductionLogPost to the production add path, and the reply is only the general
        // result model.
        new ApiClient().postWithType(generalResponseModelApiCallback, "/api/dishes/addproductionItem", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(productionLogPost));
    }

    public static void getProductionLogs(String locationId, ApiCallback<ProductionLogResponse> productionLogResponseApiCallback) {
        // Production logs are parsed directly as ProductionLogResponse; no other call in this
        // class skips the ResponseModel wrapper.
        new ApiClient().getWithType(productionLogResponseApiCallback, "/api/dishes/productionItems?locationId=" + locationId, new TypeToken<ProductionLogResponse>() {
        }.getType());
    }

    public static void deleteProductionLog(String productionLogId, ApiCallback<ResponseModel<GeneralResponseModel>> generalResponseModelApiCallback) {
        // The caller supplies only an id, so it is wrapped in a DeleteProductionPost before
        // toJsonObject turns it into the request body.
        new ApiClient().postWithType(generalResponseModelApiCallback, "/api/dishes/deleteproductionItem", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(new DeleteProductionPost(productionLogId)));
    }

    //endregion Production Log
}
