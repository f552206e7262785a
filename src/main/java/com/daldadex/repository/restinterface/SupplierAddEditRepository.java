/*
 * Groups supplier and invoice calls into stateless static methods, each creating its own ApiClient
 * and passing the caller's callback through with the expected response type. Invoice reads use
 * GET, the supplier list uses POST with an empty JSON body, deletion goes through
 * ApiClient.deleteObject, and saving posts a supplier model. Ids are concatenated into the path as
 * given, with no encoding, so a null id becomes the text "null" in the URL.
 */
package com.daldadex.repository.restinterface;

import com.google.gson.reflect.TypeToken;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.GetSupplierResponseItemModel;
import com.daldadex.repository.responsemodels.GetSupplierResponseModel;
import com.daldadex.repository.responsemodels.InvoiceItemResponseModel;
import com.daldadex.repository.responsemodels.InvoiceResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.responsemodels.ResponseModelArray;

import api.callback.ApiCallback;
import api.callback.ApiClient;

import org.json.JSONObject;

public class SupplierAddEditRepository {

    /**
     * API Call to get Invoices
     */
    public static void getInvoices(ApiCallback<ResponseModelArray<InvoiceItemResponseModel>> responseCallback) {
        // Invoices are parsed as ResponseModelArray rather than ResponseModel, so the callback's
        // element type is InvoiceItemResponseModel.
        new ApiClient().getWithType(responseCallback, "/api/checks/invoices", new TypeToken<ResponseModelArray<InvoiceItemResponseModel>>() {
        }.getType());
    }

    /**
     * API Call to get Invoices_By_Supplier
     */
    public static void getInvoicesBySupplier(String id, ApiCallback<ResponseModel<InvoiceResponseModel>> responseCallback) {
        // The supplier id becomes the last path segment; an empty id leaves the path ending in a
        // slash.
        new ApiClient().getWithType(responseCallback, "/api/checks/deliverybysupplier/" + id, new TypeToken<ResponseModel<InvoiceResponseModel>>() {
        }.getType());
    }

    /**
     * API Call to delete Supplier
     */
    public static void deleteSupplier(String id, ApiCallback<ResponseModel<GeneralResponseModel>> responseCallback) {
        // deleteObject takes a body, so an empty JSONObject run through toJsonObject is supplied.
        new ApiClient().deleteObject(responseCallback, "/api/suppliers/" + id, new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(new JSONObject()));
    }

    /**
     * API Call to Save Supplier (can be either edit or add)
     */
    public static void addSupplier(GetSupplierResponseItemModel getAddSupplierRequest, ApiCallback<ResponseModel<GeneralResponseModel>> responseCallback) {
        // Add and edit share this one path, so whether a supplier is created or updated depends
        // only on the contents of the model sent.
        new ApiClient().postWithType(responseCallback, "/api/suppliers", new TypeToken<ResponseModel<GeneralResponseModel>>() {
        }.getType(), ApiClient.toJsonObject(getAddSupplierRequest));
    }

    /**
     * API Call to get list of suppliers
     */
    public static void getSuppliers(ApiCallback<GetSupplierResponseModel> responseCallback) {
        // The raw empty JSONObject is passed without toJsonObject, and the reply is parsed
        // straight into GetSupplierResponseModel, with no ResponseModel wrapper like the one used
        // by add and delete.
        new ApiClient().postWithType(responseCallback, "/api/suppliers/all", new TypeToken<GetSupplierResponseModel>() {
        }.getType(), new JSONObject());
    }
}
